/*
 * Adds nothing to EntryActivity; all behaviour is inherited from it.
 */
package com.ralvetro.hudong.wxapi;

public class WXEntryActivity extends EntryActivity {
}
