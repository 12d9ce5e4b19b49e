/*
 * Holds one website's name, site URL and three numeric blog ids. The constructor takes them in
 * field order, and the fields stay public and mutable.
 */
package jp.co.lanvezo.android.genovacms.data.object;

/**
 * ユーザーのWEBサイト
 */
public class UsersWebsiteObject {
	public String blog_name;
	public String blog_site_url;
	public int blog_id;
	public int contents_blog_id;
	public int diary_blog_id;

	public UsersWebsiteObject(String blog_name, String blog_site_url, int blog_id, int contents_blog_id, int diary_blog_id) {
		this.blog_name = blog_name;
		this.blog_site_url = blog_site_url;
		this.blog_id = blog_id;
		this.contents_blog_id = contents_blog_id;
		this.diary_blog_id = diary_blog_id;
	}
}
