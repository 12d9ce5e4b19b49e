/*
 * Builds a map from storage mount points to FsInfo records once, at construction, and answers
 * every query from that snapshot. initialize fills the map in a fixed order. vold.fstab lines give
 * labelled mount points, then matching environment variables add paths not yet present plus the
 * default external storage directory. /proc/mounts then marks the listed entries as mounted and
 * fills in their size and file system type. The query methods filter the map with the OMIT_* bit
 * flags or find the longest mount point a file path lies under, and nothing refreshes the map
 * afterwards.
 */
package jp.co.lanvezo.android.genovacms.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 外部ストレージデバイスの情報を収集する
 */
public class ExternalStorageChecker {
	
	/**
	 * Read only by getPathFromFstab; if it cannot be opened, fstabExistStatus stays false and only
	 * environment variables and the default directory supply paths.
	 */
	private static final String pathOfFstab = "/system/etc/vold.fstab";
	/**
	 * Group 1 picks dev or fuse, group 2 becomes the volume label and group 3 the map key; e.g.
	 * "dev_mount sdcard /mnt/sdcard ..." gives label "sdcard" under key "/mnt/sdcard".
	 */
	private static final String fstabMatchingPatt = "^(dev|fuse)_mount\\s+(\\S+)\\s+(\\S+)";
	
	/**
	 * Bit flags meant to be ORed: 0 keeps every entry, while OMIT_DEFAULT_STORAGE |
	 * OMIT_UNMOUNT_STORAGE (value 3) keeps only mounted entries other than the default directory.
	 */
	public static final int GET_ALL_STORAGE = 0;				///< 全ストレージを返す
	public static final int OMIT_DEFAULT_STORAGE = 1 << 0;		///< デフォルトストレージを返さない
	public static final int OMIT_UNMOUNT_STORAGE = 1 << 1;		///< マウントされていないストレージを返さない
	
	/**
	 * Even indexes hold a regex for a variable name, the following index a regex to split its
	 * value on, or null to use the value whole. Only the first matching pair is applied to a
	 * variable, so order matters; e.g. SECONDARY_STORAGE="/mnt/a : /mnt/b" yields the keys
	 * "/mnt/a" and "/mnt/b".
	 */
	private static final String EnvValKeywords[] = {
		"^EXTERNAL_STORAGE_ALL$",			"\\s*:\\s*",
		"^SECONDARY_STORAGE$",				"\\s*:\\s*",
		"^SECOND_VOLUME_STORAGE$",			null,
		"^THIRD_VOLUME_STORAGE$",			null,
		"^INTERNAL_STORAGE\\d*$",			null,
		"^EXTERNAL_STORAGE\\d*$",			null,
		"^EXTERNAL_[A-Z0-9]+_STORAGE\\d*$",	null,
		"^EXTERNAL_STORAGE_[A-Z0-9]+$",		null,
		"^EXTERNAL_REMOVABLE_SDCARD\\d*$",	null,
	};

	private boolean fstabExistStatus = false;
	private boolean searchUnregisteredMountPointFlag = false;
	/**
	 * Keyed by mount point; values start unmounted with sizes of -1 and are updated in place by
	 * checkMountedStorage. HashMap iteration order is unspecified, so getStoragePaths returns
	 * paths in no fixed order.
	 */
	private HashMap<String, FsInfo> storagePaths;
	private File defaultExternalStorage;
	private String defaultExternalStorageState;

	/**
	 * Sizes stay -1 unless the entry was seen in /proc/mounts. mountPoint is filled only in copies
	 * made by clone, because map values are identified by their key instead.
	 */
	public static class FsInfo {
		public String mountPoint = null;
		public String labelForVolume = null;
		public boolean isMounted = false;
		public String fileSystem = null;
		public long totalSzie = -1;
		public long availableSize = -1;

		public FsInfo() {}
		public FsInfo(String label) {
			setLabel(label);
		}
		public void setFileSystem(String fsys) {
			fileSystem = fsys;
		}
		public void setMountStatus(boolean mounted) {
			isMounted = mounted;
		}
		/**
		 * Counts are cast to long before multiplying so large volumes do not overflow int; e.g.
		 * 4096 bytes × 1,000,000 blocks = 4,096,000,000, above int's maximum of 2,147,483,647.
		 * isMounted must be set first, since an unmounted record resets both sizes to -1.
		 */
		public void setSize(int blkSize, int blkCount, int avaCount) {
			if (isMounted) {
				totalSzie = (long)blkSize * blkCount;
				availableSize = (long)blkSize * avaCount;
			}else{
				totalSzie = -1;
				availableSize = -1;
			}
		}
		public void setLabel(String label) {
			labelForVolume = label;
		}
		/**
		 * Copies every field and sets mountPoint, so getExStorageInfo hands out a record whose
		 * changes do not reach the map.
		 */
		protected FsInfo clone(String mountPoint) {
			FsInfo fs = new FsInfo();
			fs.mountPoint = mountPoint;
			fs.isMounted = isMounted;
			fs.totalSzie = totalSzie;
			fs.availableSize = availableSize;
			fs.labelForVolume = labelForVolume;
			fs.fileSystem = fileSystem;
			return fs;
		}
	};

	/**
	 * 外部ストレージデバイスの情報を収集する
	 */
	public ExternalStorageChecker() {
		initialize(false);
	}

	/**
	 * 外部ストレージデバイスの情報を収集する
	 * @param isScanUnderDefault	true をセットするとデフォルトストレージ直下にあるマウントポイントを検出してマウントステータスを更新する
	 */
	public ExternalStorageChecker(boolean isScanUnderDefault) {
		initialize(isScanUnderDefault);
	}

	/**
	 * 内部処理
	 * @param isScanUnderDefault
	 */
	private void initialize(boolean isScanUnderDefault) {
		// Order matters: fstab runs first so its labelled entries survive, because the environment
		// pass only adds absent keys, and the mount pass runs last because it looks up the keys
		// the first two registered.
		searchUnregisteredMountPointFlag = isScanUnderDefault;
		// Both values are snapshots; getDefaultStoragePath and getDefaultStorageStatus return them
		// without asking Environment again.
		defaultExternalStorage = Environment.getExternalStorageDirectory();
		defaultExternalStorageState = Environment.getExternalStorageState();
		storagePaths = new HashMap<String, FsInfo>();
		getPathFromFstab();
		getPathFromEnvVal();
		checkMountedStorage();
	}

	/** fstabファイルが存在しているか否かの確認。
	 * 存在しない場合はgetStoragePaths()が呼び出されても情報が
	 * 取得できない可能性がある。 
	 * @return fstabが存在すればtrue、なければfalse
	 */
	public boolean isExistFstabFile() {
		return fstabExistStatus;
	}
	
	/** デフォルト外部ストレージのマウントポイント文字列を取得  
	 * @return マウントポイント文字列
	 */
	public String getDefaultStoragePath() {
		return defaultExternalStorage.toString();
	}

	/** getDefaultStoragePath()で指定されたストレージの状態 
	 * @return getExternalStorageState()の取得文字列
	 */
	public String getDefaultStorageStatus() {
		return defaultExternalStorageState;
	}

	/** ストレージの個数を返す 
	 * @return 個数
	 */
	public int count() {
		return storagePaths.size();
	}

	/** ストレージの個数を返す。戻す個数を選別することができる
	 * @param 除外パターンをOMIT_DEFAULT_STORAGE、OMIT_UNMOUNT_STORAGEの組合せ
	 * @return 個数
	 */
	public int count(int condition) {
		// omitDefRW is true when the OMIT_DEFAULT_STORAGE bit is clear, and only then can the
		// default entry be counted; the rules are the same as in getStoragePaths, so count(c)
		// equals getStoragePaths(c).length.
		boolean omitDefRW = ((condition & OMIT_DEFAULT_STORAGE) == 0);
		boolean omitNotMounted = ((condition & OMIT_UNMOUNT_STORAGE) != 0);
		int result = 0;
		String defMountPoint = getDefaultStoragePath();
		Iterator<String> it = storagePaths.keySet().iterator();
		while (it.hasNext()) {
			String mountPoint = it.next();
			FsInfo fsInfo = storagePaths.get(mountPoint);
			if (mountPoint.equals(defMountPoint)) {
				if (omitDefRW) {
					if (fsInfo.isMounted) {
						result++;
					}else if (!omitNotMounted) {
						result++;
					}
				}
			}else{
				if (fsInfo.isMounted) {
					result++;
				} else if (!omitNotMounted) {
					result++;
				}
			}
		}
		return result;
	}

	/** ストレージのマウントポイントの配列を返す
	 * @return マウントポイントの配列 
	 */
	public String[] getStoragePaths() {
		return getStoragePaths(GET_ALL_STORAGE);
	}

	/** ストレージのマウントポイントの配列を返す。選別して返すことができる 
	 * @param OMIT_DEFAULT_STORAGE、OMIT_UNMOUNT_STORAGEの組合せ
	 * @return マウントポイントの配列 
	 */
	public String[] getStoragePaths(int condition) {
		boolean omitDefRW = ((condition & OMIT_DEFAULT_STORAGE) == 0);
		boolean omitNotMounted = ((condition & OMIT_UNMOUNT_STORAGE) != 0);
		ArrayList<String> al = new ArrayList<String>();
		String defMountPoint = getDefaultStoragePath();
		Iterator<String> it = storagePaths.keySet().iterator();
		while (it.hasNext()) {
			String mountPoint = it.next();
			FsInfo fsInfo = storagePaths.get(mountPoint);
			// The default entry is recognised only if its key is spelled exactly like the string
			// from Environment.
			if (mountPoint.equals(defMountPoint)) {
				if (omitDefRW) {
					if (fsInfo.isMounted) {
						al.add(mountPoint);
					}else if (!omitNotMounted) {
						al.add(mountPoint);
					}
				}
			}else{
				if (fsInfo.isMounted) {
					al.add(mountPoint);
				} else if (!omitNotMounted) {
					al.add(mountPoint);
				}
			}
		}
		return al.toArray(new String[al.size()]);
	}

	/**
	 * 2つのパス文字列を比較する
	 * @param fPath		比較するパス文字列フルパス
	 * @param ePath		比較するパス文字列断片
	 * @return	comparePathFailure	フルパスが断片で始まっていない<br>
	 * 			comparePathEquality	フルパスと断片が一致する<br>
	 * 			comparePathBegin 	フルパスに断片のパスが含まれる<br>
	 */
	private final int comparePathFailure	= -1;
	private final int comparePathEquality	=  1;
	private final int comparePathBegin		=  0;
	/**
	 * Gives comparePathBegin only when ePath is a whole leading directory of fPath:
	 * "/sdcard/abcd.txt" against "/sdcard" passes both prefix tests and gives Begin, "/sdcardX"
	 * fails the "/sdcard/" test, and "/sdcard/" counts as equal.
	 */
	private int comparePath(String fPath, String ePath) {
		do {
			// 不一致
			if (fPath.indexOf(ePath)!=0) {
				return comparePathFailure;
			}
			
			// 一致
			if (fPath.length() == ePath.length()) return comparePathEquality;
			
			// 断片の後にパス区切りが続かなければ不一致
			String comPathStr = ePath+"/";
			if (fPath.indexOf(comPathStr)!=0) {
				return comparePathFailure;
			}
			// 完全一致
			if (fPath.length() == comPathStr.length()) {
				return comparePathEquality;
			}
		} while(false);

		// フルパスが断片で始まっている
		return comparePathBegin;
	}
	
	/** パスから該当のストレージの情報を取得する<br>ただし、パスのマウント有無によって正しい情報を取得できない可能性がある
	 * @param filePath -- ex) "/sdcard/abcd.txt"
	 * @return 該当マウントポイントのFSInfo
	 */
	public FsInfo getExStorageInfo(String filePath) {
		int res = 0;
		ArrayList<String> tmp = new ArrayList<String>();
		
		Iterator<String> kit = storagePaths.keySet().iterator();
	    while(kit.hasNext()) {
	    	String spath = kit.next();
			res = comparePath(filePath, spath);
			switch (res) {
				// Equality falls through to the add after clearing, so an exact match replaces any
				// earlier prefix matches and the loop stops there.
				case comparePathEquality:
					tmp.clear();
				case comparePathBegin:
					tmp.add(spath);
					break;
			}

			if (res == comparePathEquality) {
				break;
			}
	    }

	    FsInfo fsInfo = null;
	    // With several prefix matches the longest key wins; e.g. "/mnt/sdcard/external_sd/a.jpg"
	    // matches "/mnt/sdcard" and "/mnt/sdcard/external_sd" and gets the latter. No match
	    // returns null.
	    switch (tmp.size()) {
	    	case 0 : fsInfo = null;	break;
	    	case 1 : fsInfo = storagePaths.get(tmp.get(0)).clone(tmp.get(0));	break;
	    	default:
	    		int maxLength = -1;
	    		String basePath = null;
	    		for (int i=0;i<tmp.size();i++) {
	    			int len = tmp.get(i).length();
	    			if (len>maxLength) {
	    				maxLength = len;
	    				basePath = tmp.get(i);
	    			}
	    		}
	    		fsInfo = storagePaths.get(basePath).clone(basePath);
	    		break;
	    }

	    return fsInfo;
	}

	/** デフォルトストレージのサブディレクトリに対してマウントしているデバイスか否かをチェック
	 * @param mountPoint マウントポイント
	 * @param defMpStr デフォルトストレージのマウントポイント文字列
	 * @return pathからdefMpStr以降の文字列に、「/」が一つだけのみで、なおかつ「.」前置していなければtrue、それ以外はfalse
	 */
	private boolean isUnregisteredMountPoint(String mountPoint , String defMpStr) {
		boolean result = false;
		// デフォルトストレージのパスが含まれている
		String searchStr = defMpStr;
		// E.g. with default "/mnt/sdcard", "/mnt/sdcard/extSd" leaves "extSd", which has no "/"
		// and no leading ".", so it is accepted; "/mnt/sdcard/a/b" and "/mnt/sdcard/.hidden" are
		// rejected.
		if (mountPoint.indexOf(searchStr)==0) {
			// デフォルトストレージのパスを含んでいてもルートそのものなら何もしない
			if (defMpStr.length() == mountPoint.length()) return result;
			// デフォルトストレージ文字列の後ろに更に「/」が含まれている文字列がある場合は Android標準の外部ストレージと判斷する  
			String strWithoutDefDir = mountPoint.substring(defMpStr.length()+1);
			if (strWithoutDefDir.indexOf("/")<=0 && strWithoutDefDir.indexOf(".")!=0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * サイズ等の情報を取得
	 * @param fsinfo	情報取得先
	 * @param path		マウントポイント
	 * @param format	ファイルシステム
	 * @return	fsinfoの参照
	 */
	private FsInfo getFilledFsInfo(FsInfo fsinfo, String path, String format) {
		// Called only for paths listed in /proc/mounts, so the record is marked mounted before
		// setSize, which would otherwise store -1.
		StatFs mountStats = new StatFs(path);
		if (fsinfo == null) {
			fsinfo = new FsInfo();
		}
		fsinfo.setMountStatus(true);
		fsinfo.setSize(mountStats.getBlockSize(), mountStats.getBlockCount(), mountStats.getAvailableBlocks());
		fsinfo.setFileSystem(format);
		return fsinfo;
	}

	/**
	 * マウント状態を確認
	 * /proc/mounts			マウント情報が書かれたプロセス情報
	 * defaultExternalStorage	標準的な外部ストレージのマウント情報
	 */
	private void checkMountedStorage() {
		BufferedReader mountBr = null;
		FsInfo fsInfo = null;
		String defMpStr = defaultExternalStorage.toString();
		try {
			// マウント情報を収集する
			mountBr = new BufferedReader(new FileReader("/proc/mounts"));
			for (;;) {
				String line = mountBr.readLine();
				if (line == null) break;
				// Fields are device, mount point, file system type and options, so ele[1] is the
				// key and ele[2] the type. Entries never listed keep isMounted false.
				String[] ele = line.split("\\s+");	// /proc/mounts は空白で区切られているのでこの正規表現にする。
				if (storagePaths.containsKey(ele[1])) {
					fsInfo = storagePaths.get(ele[1]);
					fsInfo = getFilledFsInfo(fsInfo, ele[1], ele[2]);
					storagePaths.put(ele[1], fsInfo);
				} else if (searchUnregisteredMountPointFlag) {
					// フラグが有効な場合は登録済みリストに存在しないエントリであっても処理する  
					if (isUnregisteredMountPoint(ele[1],defMpStr) == true) {
						fsInfo = getFilledFsInfo(null, ele[1], ele[2]);
						storagePaths.put(ele[1], fsInfo);
					}
				}
			}
		} catch (FileNotFoundException e) {
			// A failure to read /proc/mounts is rethrown unchecked, so the constructor itself
			// fails.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (mountBr != null) {
				try {
					mountBr.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * 環境変数の値からストレージデバイスのパスを取得する
	 */
	private void getPathFromEnvVal() {
		Map<String, String> envVal = System.getenv();
		Iterator<String> it = envVal.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			// Steps by 2 over the name/separator pairs; the break below stops at the first
			// matching name.
			for (int i = 0; i < EnvValKeywords.length; i+=2) {
				if (key.matches(EnvValKeywords[i])) {
					// 環境変数の名前が一致したらストレージデバイス情報の取得を行う
					if (EnvValKeywords[i+1] != null) {
						// 環境変数の値は区切り文字を複数含む可能性が有り、その場合は区切り文字での分割が必要
						String[] ele = envVal.get(key).split(EnvValKeywords[i+1]);
						for (String mp : ele) {
							if (mp.length() > 0 && storagePaths.containsKey(mp) == false) {
								storagePaths.put(mp, new FsInfo());
							}
						}
					} else {
						// 環境変数の値には区切り文字が無いので、そのまま取り出して利用する
						String mp = envVal.get(key);
						// Empty values are skipped and existing keys kept, so a label from fstab
						// is not lost when a variable names the same path.
						if (mp.length() > 0 && storagePaths.containsKey(mp) == false) {
							storagePaths.put(mp, new FsInfo());
						}
					}
					break;
				}
			}
		}

		/* 標準外部ストレージが含まれているか最終的に確認する  */
		String defMountPoint = defaultExternalStorage.toString();
		// Makes the default directory a key even when no other source listed it.
		if (storagePaths.containsKey(defMountPoint) == false) {
			storagePaths.put(defMountPoint, new FsInfo());
		}
	}

	/**
	 * vold.fstab から全てのストレージデバイスのパス情報を取得する<br>
	 * vold.fstabが存在しない場合は外部ストレージのパスを取得できない為、
	 * 代替としてgetPathFromEnvValでも取得する。
	 */
	public void getPathFromFstab() {
		// 全てのストレージデバイスの情報を取得する
		try {
			BufferedReader mountBr = new BufferedReader(new FileReader(pathOfFstab));
			Pattern r = Pattern.compile(fstabMatchingPatt);
			for (;;) {
				Matcher m;
				FsInfo fsl;
				String line = mountBr.readLine();
				if (line == null) break;
				m = r.matcher(line);
				if (m.find()) {
					fsl = new FsInfo(m.group(2));
					storagePaths.put(m.group(3),fsl);
				}
			}
			mountBr.close();
			// Reached only after the whole file was read; an error partway through reports false,
			// though the entries already parsed stay in the map.
			fstabExistStatus = true;
		} catch (FileNotFoundException e) {
			fstabExistStatus = false;
		} catch (IOException e) {
			fstabExistStatus = false;
		}
	}
	
}
