package pl.zallatia.android.opt.domain.model;

public class UserCustomer {
    /**
     * Shared placeholder link with all ids 0, used instead of null.
     */
    public static final UserCustomer Empty = UserCustomer.Build(0,0,0);

    private int userId;
    private int customerId;
    /**
     * Kept as an int rather than a boolean; the getter returns the raw stored value.
     */
    private int isHided;

    protected UserCustomer() {
        // W zamyśle, tworzenie powiązań uzytkownika i klienta (obiektów tej klasy) ma odbywać się przy pomocy metod statycznych.
    }

    public static final UserCustomer Build(final int userId, final int customerId, final int isHided) {
        final UserCustomer userCustomer = new UserCustomer();
        userCustomer.userId = userId;
        userCustomer.customerId = customerId;
        userCustomer.isHided = isHided;
        return userCustomer;
    }

    public int getUserId() {
        return userId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public int getIsHided() { return isHided; }
}
