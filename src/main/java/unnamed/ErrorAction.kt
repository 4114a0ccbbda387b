package unnamed

/**
 * The button shown under a sign-in error. ActionClickListener case 3 switches on the ordinal:
 * 0 shows nothing, 1 opens the add-account settings, 2 opens Google Play services in the store.
 */
enum class ErrorAction {
    NONE,
    ADD_ACCOUNT,
    UPDATE_PLAY_SERVICES,
}
