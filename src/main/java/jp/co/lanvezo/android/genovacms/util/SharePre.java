/*
 * Keeps login, site, category and display settings in the application's default SharedPreferences,
 * one fixed key per value, through static methods that need no instance. Each value has a save or
 * set method, a load or get method that returns a default when the key is absent, and a remove
 * method. Every write uses commit, which writes synchronously before returning. The category list
 * is kept as one JSON array string, built by saveCategoryList and parsed back by loadCategoryList.
 * Nothing is cached, so each call reads the current stored value.
 */
package jp.co.lanvezo.android.genovacms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import jp.co.lanvezo.android.genovacms.data.object.CategoryObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログイン情報を保持クラス
 */
public class SharePre {
    /**
     * All five keys go in one commit; loadWebSite treats the set as present only when blog_name is
     * non-empty.
     */
    public static void saveWebSite(Context context,String blog_name, String blog_site_url, int blog_id, int contents_blog_id,int diary_blog_id){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("blog_name", blog_name);
        editor.putString("blog_site_url", blog_site_url);
        editor.putInt("blog_id", blog_id);
        editor.putInt("contents_blog_id", contents_blog_id);
        editor.putInt("diary_blog_id", diary_blog_id);
        editor.commit();
    }

    /**
     * Returns null when blog_name is missing or empty; otherwise five strings in the fixed order
     * name, URL, blog_id, contents_blog_id, diary_blog_id, with missing ids read as "0". Callers
     * depend on this order.
     */
    public static ArrayList<String> loadWebSite(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> arr = null;
        if (!"".equals(sp.getString("blog_name", ""))) {
            arr = new ArrayList<>();
            arr.add(sp.getString("blog_name", ""));
            arr.add(sp.getString("blog_site_url", ""));
            arr.add(String.valueOf(sp.getInt("blog_id", 0)));
            arr.add(String.valueOf(sp.getInt("contents_blog_id", 0)));
            arr.add(String.valueOf(sp.getInt("diary_blog_id", 0)));
        }

        return arr;
    }

    /**
     * Clears only the five site keys; category and login values are untouched.
     */
    public static void removeWebSite(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("blog_name");
        editor.remove("blog_site_url");
        editor.remove("blog_id");
        editor.remove("contents_blog_id");
        editor.remove("diary_blog_id");
        editor.commit();
    }

    /**
     * These three keys are separate from the JSON list kept by saveCategoryList; cobj must not be
     * null.
     */
    public static void saveCategory(Context context, CategoryObject cobj){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("category_id", cobj.category_id);
        editor.putString("category_name", cobj.category_name);
        editor.putString("state", cobj.state);
        editor.commit();
    }

    /**
     * Returns null when category_name is missing or empty; otherwise the id as a string ("0" if
     * absent), the name and the state, in that order.
     */
    public static ArrayList<String> loadCategory(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> arr = null;
        if (!"".equals(sp.getString("category_name", ""))) {
            arr = new ArrayList<>();
            arr.add(String.valueOf(sp.getInt("category_id", 0)));
            arr.add(sp.getString("category_name", ""));
            arr.add(sp.getString("state", ""));
        }
        return arr;
    }

    public static void removeCategory(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("category_id");
        editor.remove("category_name");
        editor.remove("state");
        editor.commit();
    }

    public static void saveCategoryList(Context context, ArrayList<CategoryObject> arr){
        // A null or empty list writes nothing, so any previously stored list remains;
        // removeCategoryList is the way to clear it.
        if(arr != null && arr.size() != 0) {
            JSONArray jsarr = new JSONArray();
            for (int n = 0; n < arr.size(); n++) {
                CategoryObject cgObj = arr.get(n);
                try {
                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("category_id", cgObj.category_id);
                    // A null name is stored as ""; a null state goes to JSONObject.put, which
                    // drops that key, and loadCategoryList then reads it back as "".
                    jsonobj.put("category_name", cgObj.category_name == null ? "" : cgObj.category_name);
                    jsonobj.put("state", cgObj.state);
                    jsarr.put(jsonobj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("category_jsonstr", jsarr.toString());
            editor.commit();
        }
    }

    /**
     * Returns null when no list is stored or the string is not a JSON array, and an empty list for
     * a stored empty array. Missing ids become 0 and missing names or states become "".
     */
    public static ArrayList<CategoryObject> loadCategoryList(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String json_str = sp.getString("category_jsonstr", "");
        ArrayList<CategoryObject> arr = null;
        if (json_str != null && !"".equals(json_str)) {
            JSONArray jsonAr;
            try {
                jsonAr = new JSONArray(json_str);
                if (jsonAr != null) {
                    arr = new ArrayList<>();
                    for (int n = 0; n < jsonAr.length(); n++) {
                        JSONObject jsonObj = jsonAr.optJSONObject(n);
                        int category_id = jsonObj.optInt("category_id", 0);
                        String category_name = jsonObj.optString("category_name");
                        String state = jsonObj.optString("state");
                        CategoryObject cgObj = new CategoryObject(category_id, category_name);
                        cgObj.state = state;
                        arr.add(cgObj);
                    }
                }
            } catch (JSONException e) {
            }
        }
        return arr;
    }

    /**
     * Removes only the JSON list, not the single category kept by saveCategory.
     */
    public static void removeCategoryList(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("category_jsonstr");
        editor.commit();
    }

    public static void setUserName(Context context, String username){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("username", username).commit();
    }

    public static String getUserName(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("username", "");
    }

    public static void removeUserName(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove("username").commit();
    }

    public static void setAuthorName(Context context, String authorname){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("authorname", authorname).commit();
    }

    public static String getAuthorName(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("authorname", "");
    }

    public static void removeAuthorName(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove("authorname").commit();
    }

    public static void setAuthorID(Context context, int authorid){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("authorid", authorid).commit();
    }

    /**
     * Defaults to -1 when absent, unlike the other int getters here, which default to 0.
     */
    public static int getAuthorID(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("authorid", -1);
    }

    public static void removeAuthorID(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove("authorid").commit();
    }

    public static void setPassword(Context context, String password){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("password", password).commit();
    }

    public static String getPassword(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("password", "");
    }

    public static void removePassword(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove("password").commit();
    }

    /**
     * Stored under its own key, independent of setPassword; nothing here changes the value.
     */
    public static void setPasswordCripted(Context context, String password){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("password_cripted", password).commit();
    }

    public static String getPasswordCripted(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("password_cripted", "");
    }

    public static void removePasswordCripted(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove("password_cripted").commit();
    }

    /**
     * The URL is stored as given, with no check of its form.
     */
    public static void setServerRpcUrl(Context context, String url){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("server_rpc_url", url).commit();
    }

    public static String getServerRpcUrl(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("server_rpc_url", "");
    }

    public static void removeServerRpcUrl(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove("server_rpc_url").commit();
    }

    /**
     * getIsCheck reads false while this key is absent.
     */
    public static void setIsCheck(Context context, boolean flag){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("ischecked", flag).commit();
    }

    public static boolean getIsCheck(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("ischecked", false);
    }

    public static void removeIsCheck(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove("ischecked").commit();
    }

    public static void setPhotoDisplayMode(Context context, int display_mode){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("display_mode", display_mode).commit();
    }

    /**
     * Returns 0 when the mode was never set or has been removed.
     */
    public static int getPhotoDisplayMode(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("display_mode", 0);
    }

    public static void removePhotoDisplayMode(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove("display_mode").commit();
    }


}
