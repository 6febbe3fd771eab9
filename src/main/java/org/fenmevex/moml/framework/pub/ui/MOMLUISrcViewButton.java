/*
 * A button that lays a full-size panel over the MOML view's parent frame to show a resource's
 * source text. The panel holds a toolbar with BACK, the relative path, UP and DOWN, above a
 * disabled EditText. setMOMLAttribute reads from the application info whether embedded sources are
 * copied to the data path, then fixes resourcePath. With copying on, opening the panel first
 * brings the data-path copy and its ".bak" backup in line with the asset, then reads the file.
 * Otherwise the text is read from assets. The panel is built on the first click; later clicks only
 * toggle its visibility.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public class MOMLUISrcViewButton extends MOMLUIButton implements
		android.view.View.OnClickListener {
	private String resourcePath = null;
	private String relativePath = null;
	private EditText sourceEditor = null;
	/**
	 * Editor text size in sp. UP raises it only while it is at most 13, so it tops out at 14; DOWN
	 * lowers it only while it is at least 6, so it bottoms out at 5.
	 */
	private int textSize = 10;

	private Button backButton = null;;
	private Button upButton = null;;
	private Button downButton = null;;

	private FrameLayout overlayFrame = null;
	private LinearLayout overlayLayout = null;
	private LinearLayout toolbar = null;
	private FrameLayout editorFrame = null;

	/**
	 * Toolbar height in pixels; the toolbar buttons are 10 shorter, here 40.
	 */
	private static int buttonHeight = 50;
	private static String copyStateTag = "EmbedSrcCopyState";

	/**
	 * Builds the toolbar at the root container's width. It is attached only if overlayLayout
	 * already exists, which is why showOverlay creates that layout first.
	 */
	private void applyMultiLineMode() 
	{
		final Context context = getMomlContext().getMomlView().getContext();
		final MOMLUIContainer container = (MOMLUIContainer) getMomlContext().getUIManager().findElementById("root");

		this.toolbar 			= new LinearLayout(context);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(container.getWidth(), buttonHeight);
		toolbar.setLayoutParams(frameParams);
		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setPadding(10, 5, 10, 5);

		int sColor = Color.parseColor("#ffffff");
		toolbar.setBackgroundColor(sColor);

		backButton = new Button(context);
		backButton.setLayoutParams(new FrameLayout.LayoutParams(100, buttonHeight - 10));
		backButton.setText("BACK");
		backButton.setTextSize(8);
		backButton.setGravity(Gravity.CENTER);

		TextView pathView = new TextView(context);
		pathView.setLayoutParams(new FrameLayout.LayoutParams(200, buttonHeight - 10));
		pathView.setPadding(5, 0, 0, 0);
		pathView.setTextColor(Color.parseColor("#000000"));
		pathView.setText(relativePath);

		upButton = new Button(context);
		upButton.setLayoutParams(new FrameLayout.LayoutParams(70, buttonHeight - 10));
		upButton.setText("UP");
		upButton.setTextSize(8);
		upButton.setGravity(Gravity.CENTER);
		upButton.setOnClickListener(this);

		downButton = new Button(context);
		downButton.setLayoutParams(new FrameLayout.LayoutParams(70, buttonHeight - 10));
		downButton.setText("DOWN");
		downButton.setTextSize(8);
		downButton.setGravity(Gravity.CENTER);
		downButton.setOnClickListener(this);

		toolbar.addView(backButton);
		toolbar.addView(pathView);
		toolbar.addView(upButton);
		toolbar.addView(downButton);
		// The three toolbar buttons and this button share onClick, which tells them apart by
		// identity.
		backButton.setOnClickListener(this);

		LinearLayout.LayoutParams new_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, buttonHeight);

		if (null != this.overlayLayout) {
			this.overlayLayout.addView(toolbar, new_lp);
		}

	}

	/**
	 * Fills a frame the size of the root container with the source text. Disabling the EditText
	 * keeps it read-only.
	 */
	private void createEditorFrame()
	{
		final Context context = getMomlContext().getMomlView().getContext();
		final MOMLUIContainer container = (MOMLUIContainer) getMomlContext().getUIManager().findElementById("root");

		this.editorFrame = new FrameLayout(context);
		FrameLayout.LayoutParams frame_fp = new FrameLayout.LayoutParams(container.getWidth(), container.getHeight());
		this.editorFrame.setLayoutParams(frame_fp);
		this.editorFrame.setPadding(10, 10, 10, 10);

		int sColor = Color.parseColor("#D6D3CE");
		this.editorFrame.setBackgroundColor(sColor); 

		sColor = Color.parseColor("#ffffff");
		this.sourceEditor = new EditText(context);
		this.sourceEditor.setBackgroundColor(sColor);
		this.sourceEditor.setGravity(Gravity.LEFT);
		this.sourceEditor.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		this.sourceEditor.setPadding(10, 5, 10, 5);

		this.sourceEditor.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		this.sourceEditor.setScrollContainer(true);
		this.sourceEditor.setScrollbarFadingEnabled(true);
		this.sourceEditor.setEnabled(false);

		// Brings the data-path copy up to date before it is read; the result is not checked. The
		// call returns at once when copying is off.
		getResourcePath(this.relativePath);
		String readStr = readXml(this.resourcePath);
		this.sourceEditor.setText(readStr);

		sColor = Color.parseColor("#000000");
		this.sourceEditor.setTextColor(sColor); 
		this.sourceEditor.setTextSize(10);

		this.editorFrame.addView(sourceEditor);

		LinearLayout.LayoutParams new_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// In the vertical overlay layout, the editor sits below the toolbar.
		if (null != this.overlayLayout) {
			this.overlayLayout.addView(this.editorFrame, new_lp);
		}
	}

	private void showOverlay()
	{
		// Build-once guard: later opens go through onClick's visibility toggle.
		if(null != overlayFrame)
			return;
		
		MOMLUIContainer container = (MOMLUIContainer) getMomlContext().getUIManager().findElementById("root");

		// The MOML view's parent must be a FrameLayout, and the panel is added to it above the
		// view.
		this.overlayFrame = (FrameLayout)getMomlContext().getMomlView().getParent();
		this.overlayLayout = new LinearLayout(getWindowContext());

		FrameLayout.LayoutParams layout_fp = new FrameLayout.LayoutParams(container.getWidth(), container.getHeight());
		this.overlayLayout.setLayoutParams(layout_fp);
		this.overlayLayout.setOrientation(LinearLayout.VERTICAL);

		int sColor = Color.parseColor("#ffffff");
		this.overlayLayout.setBackgroundColor(sColor);

		applyMultiLineMode();   
		createEditorFrame();

		// Starts from the MOML view's layout params, then fills the parent with zero side margins
		// so the panel covers the whole frame.
		FrameLayout.LayoutParams new_fp = new FrameLayout.LayoutParams(getMomlContext().getMomlView().getLayoutParams());
		new_fp.leftMargin = 0;
		new_fp.rightMargin = 0;
		new_fp.width = FrameLayout.LayoutParams.FILL_PARENT;
		new_fp.height = FrameLayout.LayoutParams.FILL_PARENT;
		overlayFrame.addView(this.overlayLayout, new_fp);
	}	
	
	public String readXml(String path) {
		// Every line read is prefixed with "\n", so lines "a" and "b" give "\na\nb". After an
		// IOException, whatever was read so far is returned.
		String readStr = "";
		BufferedReader xmlReader = null;
		try {
			if (embedSrcCopy) 
			{
				InputStream is = new FileInputStream(new File(path));
				xmlReader = new BufferedReader(new InputStreamReader(is), 8192);
			}
			else 
			{
				// Asset paths carry no "embed:" scheme: the text up to the first "/" is cut, or up
				// to ":" when there is no slash. For example, "embed:/res/a.xml" becomes
				// "res/a.xml".
				if(path.startsWith("embed:")) {
					int pos = path.indexOf("/");
					if(-1 == pos) {
						pos = path.indexOf(":");
					}
					if(-1 != pos) {
						path = path.substring(pos+1);
					}
				}
				InputStream is = getWindowContext().getAssets().open(path);
				xmlReader = new BufferedReader(new InputStreamReader(is), 8192);
			}

			String lineTxt;
			while ((lineTxt = xmlReader.readLine()) != null) {
				readStr += "\n" + lineTxt;
			}

			return readStr;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(xmlReader);
		}
		return readStr;
	}

	public MOMLUISrcViewButton(MOMLContext momlContext, MOMLUIFrameLayout parent,
			ElementBuilder elemBuilder) {
		super(momlContext, parent, elemBuilder);
	}

	/**
	 * Dispatches by view. Any view other than the three toolbar buttons shows the panel, building
	 * it on first use.
	 */
	public void onClick(View view) {
		if (this.backButton == view) {
			if (null != this.overlayFrame) {
				this.overlayLayout.setVisibility(View.GONE);
				return;
			}
		} else if (this.upButton == view) {
			// At the size limit the click falls through and nothing changes.
			if (this.textSize <= 13) {
				this.textSize += 1;
				this.sourceEditor.setTextSize(this.textSize);
				return;
			}
		} else if (this.downButton == view) {
			if (this.textSize >= 6) {
				this.textSize -= 1;
				this.sourceEditor.setTextSize(this.textSize);
				return;
			}
		} else {
			if (null != this.overlayFrame) {
				this.overlayLayout.setVisibility(View.VISIBLE);
				return;
			}
			showOverlay();
		}
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		// embedSrcCopy has to be set before setResourcePath, which branches on it.
		MOMLApplication appInfo = getMomlContext().getApplicationInfo();
		if (appInfo != null) {
			if (appInfo.getEmbedSrcCopy().equals("true"))
				this.embedSrcCopy = true;
			else
				this.embedSrcCopy = false;
		}
		String sourceStr = getAttrValue("path");
		this.setResourcePath(sourceStr);
	}

	// 앱 내부 리소스 경로에서 relativePath를 계산하고, 그에 해당하는 sdcard 경로를 구한다.
	private boolean embedSrcCopy = false;

	/**
	 * Drops the scheme and the character after it, then puts the data path in front. For
	 * "embed:/res/a.xml", pos is 5+1+1=7, so relativePath becomes "res/a.xml". A path without ":"
	 * is kept whole. This also sets the relativePath field, which the toolbar and the copy steps
	 * use later. Without app info the path comes back unchanged.
	 */
	private String buildResourcePath(String relativePath) {
		// relative path 계산 
		MOMLApplication appInfo = getMomlContext().getApplicationInfo();
		if (appInfo == null) {
			return relativePath;
		}
		int pos = relativePath.indexOf(":") + 1;
		pos = pos !=0 ? pos+1 : pos;
		this.relativePath = relativePath.substring(pos, relativePath.length());

		return appInfo.getDataPath() + this.relativePath;
	}

	/**
	 * With copying on, the path attribute, or the element's own file path when it is missing, is
	 * mapped to the data path. With copying off, the element's file path is always used.
	 */
	private void setResourcePath(String path) {
		if (embedSrcCopy) {
			if (path == null) {
				this.resourcePath = buildResourcePath(uiElement.getFilePath());
				return;
			}
			this.resourcePath = buildResourcePath(path);
		} else {
			this.resourcePath = uiElement.getFilePath();
		}
	}
	
	/**
	 * Three cases: an existing copy matching the asset, a differing copy that is recopied, or no
	 * copy, which is copied fresh. The backup is checked in each case. Returns true only when a
	 * copy ends up in place.
	 */
	public boolean getResourcePath(String path) {
		// embedSrcCopy 옵션이 꺼져 있으면 복사하지 않는다.
		if (!embedSrcCopy)
			return false;

		boolean copyState = false;
		// sdcard에 리소스가 존재 여부에 따라 체크
		if (checkedResourceFile(path)) {
			// sdcard의 리소스가 asset 원본과 같으면 백업만 확인하고, 다르면 다시 복사한다.
			if (compareResFile(path)) {
				checkedBackupFile(path);
				copyState = true;
			} else if (copyResourceFile(path)) {
				//sdcard에 리소스가 존재 하고 복사
				checkedBackupFile(path);
				copyState = true;
			}
		} else {
			// 리소스가 없다면 copy
			if (copyResourceFile(path)) {
				checkedBackupFile(path);
				copyState = true;
			}
		}

		return copyState;
	}

	public String getSdCardPath() {
		MOMLApplication appInfo = getMomlContext().getApplicationInfo();
		if (appInfo != null) {
			return appInfo.getDataPath();
		} else {
			return null;
		}
	}

	/**
	 * Copies the asset at path to the same relative path under the data path.
	 */
	public boolean copyResourceFile(String path) {
		String sdPath = null;
		sdPath = getSdCardPath();
		if (sdPath != null) {
			String savePath = sdPath + path;
			return saveFile(path, savePath);
		}
		return false;
	}

	/**
	 * The backup sits next to the copy with ".bak" appended and is rewritten whenever its lines
	 * differ from the copy.
	 */
	public void checkedBackupFile(String path) {

		String backupPath = getSdCardPath() + path + ".bak";
		if (checkedFile(new File(backupPath))) {
			if (!compareBackupFile(path)) {
				copyBackupFile(path);
			} else {
				return;
			}
		} else {
			// backup file을 복사해 놓도록 한다.
			copyBackupFile(path);
		}
	}

	public boolean checkedFile(File file) {
		if (file.isFile()) {
			return true;
		}
		return false;
	}

	public boolean checkedResourceFile(String path) {
		String sdPath = getSdCardPath();
		if (sdPath != null) {
			String checkPath = getSdCardPath() + path;

			if (checkedFile(new File(checkPath))) {
				return true;
			}
		}
		return false;
	}

	public boolean copyBackupFile(String path) {
		String sdPath = null;
		sdPath = getSdCardPath();
		if (sdPath != null) {
			String savePath = sdPath + path + ".bak";
			// 경로에 .bak 파일생성
			return saveFile(path, savePath);
		}
		return false;
	}

	/**
	 * Creates the target's parent directory if needed, then streams the asset to the target in
	 * chunks the size of the asset's available() count.
	 */
	public boolean saveFile(String ins, String outs) {
		try {
			InputStream fosfrom = getWindowContext().getAssets().open(ins);
			int size = fosfrom.available();
			byte[] buffer = new byte[size];
			
			String tPath = outs;
			String savePath = getSavePath(tPath);			
			File savePathDirectory = new File(savePath);
			if (!savePathDirectory.isDirectory()) {
				savePathDirectory.mkdirs();
			}
			
			FileOutputStream fosto = new FileOutputStream(tPath);
			
			int length;
			while ((length = fosfrom.read(buffer)) > 0) {
				fosto.write(buffer, 0, length);
			}

			fosfrom.close();
			fosto.close();
			return true;
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the text before the last "/", so "/data/res/a.xml" gives "/data/res".
	 */
	public String getSavePath(String path) {
		int pos = path.lastIndexOf("/");
		String spath = path.substring(0, pos);
		return spath;
	}

	/**
	 * Errors raised while closing are only printed, so cleanup never throws.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares line by line and stops at the first mismatch. Lines in the copy beyond the backup's
	 * end are skipped, and lines left in the backup are never read, so a copy "a,b" against a
	 * backup "a,b,c" is equal. An empty copy compares unequal, which forces a new backup.
	 */
	public boolean compareBackupFile(String path) {
		String sdCard = this.getSdCardPath() + path;
		String backup = this.getSdCardPath() + path + ".bak";

		InputStream is = null;
		InputStream is_bak = null;
		try {
			is = new FileInputStream(new File(sdCard));
			is_bak = new FileInputStream(new File(backup));

			BufferedReader xmlReader = new BufferedReader(new InputStreamReader(
					is), 8192);
			BufferedReader xmlReader_bak = new BufferedReader(
					new InputStreamReader(is_bak), 8192);

			String lineTxt_res = null;
			String lineTxt_bak = null;
			boolean status = false;

			while ((lineTxt_res = xmlReader.readLine()) != null) {

				if ((lineTxt_bak = xmlReader_bak.readLine()) == null) {
					continue;
				}

				if (lineTxt_res.equals(lineTxt_bak)) { // 다음 Line
					status = true;
				} else { // 내용이 다르면 비교를 중단한다.
					status = false;
					break;
				}
			}
			if (status == true) {
				return true;
			} else {
				return false;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(is);
			closeQuietly(is_bak);
		}
	}

	/**
	 * Same line comparison as compareBackupFile, but here the asset is checked against the
	 * data-path copy. An empty copy counts as different and is recopied.
	 */
	public boolean compareResFile(String path) {

		String original = path;
		String sdCard = this.getSdCardPath() + path;

		InputStream is_res = null;
		InputStream is = null;
		try {
			// asset의 xml get.
			is_res = getWindowContext().getResources().getAssets()
					.open(original);
			// sdCard의 xml get.
			is = new FileInputStream(new File(sdCard));

			BufferedReader xmlReader_res = new BufferedReader(
					new InputStreamReader(is_res), 8192);
			BufferedReader xmlReader = new BufferedReader(new InputStreamReader(
					is), 8192);

			String lineTxt_original = null;
			String lineTxt = null;
			boolean status = false;

			while ((lineTxt = xmlReader.readLine()) != null) {
				if ((lineTxt_original = xmlReader_res.readLine()) == null) {
					continue;
				}
				if (lineTxt.equals(lineTxt_original)) { // 다음 Line
					status = true;
				} else { // sdcard에 존재하는 리소스가 asset의 xml과 다를 경우
					status = false;
					break;
				}
			}

			// An asset longer than the copy means the copy is truncated, so it is treated as
			// different; a copy longer than the asset still passes.
			if (status && xmlReader_res.readLine() != null) {
				status = false;
			}

			if (status) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is_res);
			closeQuietly(is);
		}
		return false;

	}

}
