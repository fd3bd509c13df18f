package yayo.ezjjs;

/**
 * Stand-in for the maker's pay network and its user sign-in, which are not rebuilt here.
 * No user is ever signed in, and it takes no payment.
 */
public class YayoNetwork {
	public static void initPay() {
	}

	public static String getUserId() {
		return null;
	}

	public static void Paying(String userId, String gameId, String propId) {
	}
}
