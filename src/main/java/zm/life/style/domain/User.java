/*
 * Login details: site, user id and password. Of these, only the password can be read back.
 */
package zm.life.style.domain;

public class User {
	private String site;
	private String userId;
	private String password;

	public void setSite(String site) {
		this.site = site;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
