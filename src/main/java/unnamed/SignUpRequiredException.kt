package unnamed

/** The server knows no account for this Google sign-in (SIGNUP_REQUIRED): the user has to sign up first. */
class SignUpRequiredException(message: String) : Exception(message)
