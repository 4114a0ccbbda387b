/*
 * Holds one ApiResult, fixed at construction in a final field.
 */
package unnamed;

public final class ResultWrapper {
    public final ApiResult result;

    public ResultWrapper(ApiResult apiResult) {
        this.result = apiResult;
    }
}
