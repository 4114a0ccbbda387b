package unnamed;

public abstract class AuthApi {
    /**
     * A single shared API descriptor registered under the name "Auth.GOOGLE_SIGN_IN_API".
     */
    public static final MapController signInApi = new MapController("Auth.GOOGLE_SIGN_IN_API", new ApiClientBuilder(8), new AlertLocationHelper(10));
}
