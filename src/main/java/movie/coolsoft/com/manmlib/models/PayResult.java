/*
 * Wraps the whole answer text unparsed, so the caller reads whatever fields it needs itself.
 */
package movie.coolsoft.com.manmlib.models;

/**
 * The order status answer (API code 164), kept as the backend sent it.
 */
public class PayResult {

    public String result;

    public static PayResult parse(String json) {
        PayResult payResult = new PayResult();
        payResult.result = json;
        return payResult;
    }
}
