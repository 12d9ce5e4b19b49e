/*
 * Keeps one boolean flag, true until set otherwise, in a single eagerly created instance that all
 * callers share through getInstance.
 */
package jp.co.lanvezo.android.genovacms.data.context;

public class DialogFlgContext {
	private static DialogFlgContext dfc = new DialogFlgContext();
	private DialogFlgContext()
	{
	}

	public static DialogFlgContext getInstance()
	{
		return dfc;
	}

	private boolean dialogFlg = true;

	public boolean getDialogFlg(){
		return dialogFlg;
	}

	public void  setDialogFlg(boolean arg)
	{
		dialogFlg = arg;
	}
}
