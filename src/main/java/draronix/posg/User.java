package draronix.posg;

/**
 * One row of the users table; UserDb returns it for a known user.
 */
public class User {
	int id;
	String userId;
	String password;
	String name;

	public User(int id, String userId, String password, String name) {
		this.id = id;
		this.userId = userId;
		this.password = password;
		this.name = name;
	}
}
