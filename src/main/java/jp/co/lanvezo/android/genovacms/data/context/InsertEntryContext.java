/*
 * Builds the insertEntry request text from the stored credentials, title, body, category ids,
 * images and blog ids. Each category becomes an object holding only its category_id. Each
 * non-blank image path is read as a bitmap, Base64 encoded through Util, and given a generated
 * name and label. Both arrays are sent even when empty. Any exception, including one from a single
 * image, discards the whole request and returns the empty string.
 */
package jp.co.lanvezo.android.genovacms.data.context;

import android.graphics.Bitmap;

import java.util.List;

import jp.co.lanvezo.android.genovacms.data.object.CategoryObject;
import jp.co.lanvezo.android.genovacms.ui.UIApplication;
import jp.co.lanvezo.android.genovacms.util.SharePre;
import jp.co.lanvezo.android.genovacms.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsertEntryContext {
	public InsertEntryContext()
	{

	}

	public String getRpcParam(String title,String text,List<CategoryObject> category_ids,List<String> asset_datas,int image_layout_flag,int blog_id,int diary_blog_id){
		String rpcParam = "";
		try
		{
			JSONObject paramsobj = new JSONObject();
			paramsobj.put("author_name", SharePre.getAuthorName(UIApplication.getInstance()));
			paramsobj.put("author_password_cripted", SharePre.getPasswordCripted(UIApplication.getInstance()));
			paramsobj.put("title", title);
			paramsobj.put("text", text);

			/** カテゴリを追加する */
			JSONArray jcategorys = new JSONArray();
			// A null or empty list still sends category_ids, as an empty array.
			if( category_ids != null
					&& category_ids.size() > 0 )
			{
				for( int cei = 0; cei < category_ids.size(); cei ++ )
				{
					JSONObject jobjarr = new JSONObject();
					jobjarr.put("category_id", category_ids.get(cei).category_id);
					jcategorys.put(jobjarr);
				}
			}
			paramsobj.put("category_ids", jcategorys);

			/** 画像を追加する */
			JSONArray jassets = new JSONArray();
			if( asset_datas != null )
			{
				for(int ad = 0; ad < asset_datas.size(); ad++ )
				{
					// Blank paths are skipped, so unused image slots add nothing to asset_datas.
					if( !asset_datas.get(ad).trim().equals("") )
					{
						Bitmap bm = Util.readBitmap(asset_datas.get(ad),1);
						String data = Util.getBitmapStrBase64(bm);

						// Adding the loop index keeps names apart within one call. Example: with
						// author abc, millis 5000 and ad 1, the name is imgabc_5001.jpg and the
						// label imgabc_5001.
						String path = "" + (System.currentTimeMillis()+ad);
						String auther = SharePre.getAuthorName(UIApplication.getInstance());

						String name = "img"+ auther + "_"+path+".jpg";
						String label = "img"+ auther + "_"+path+"";
						JSONObject jobjarr = new JSONObject();
						jobjarr.put("data", data);
						jobjarr.put("name", name);
						jobjarr.put("label", label);

						jassets.put(jobjarr);
					}
				}
			}
			paramsobj.put("asset_datas", jassets);

			paramsobj.put("image_layout_flag", image_layout_flag);

			paramsobj.put("blog_id", blog_id);
			paramsobj.put("diary_blog_id", diary_blog_id);

			JSONObject rpcobj = new JSONObject();
			rpcobj.put("method", "insertEntry");
			rpcobj.put("params", paramsobj);
			rpcobj.put("id", System.currentTimeMillis());
			rpcobj.put("version", "1.1");

			rpcParam = new String(rpcobj.toString().getBytes(),"utf-8");
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return rpcParam;
	}
}
