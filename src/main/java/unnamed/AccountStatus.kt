package unnamed

/** The account's access state, worked out from its approvals and subscription; only ACTIVE may use vehicles. */
enum class AccountStatus {
    ACTIVE,
    PENDING,
    REJECTED,
    SUSPENDED,
    EXPIRED,
}
