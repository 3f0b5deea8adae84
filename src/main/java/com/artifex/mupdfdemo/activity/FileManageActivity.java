/*
 * Lets the user browse external storage as a list and open PDF files. The activity starts at the
 * storage root, or closes at once if storage is not mounted. Tapping a folder reloads the list
 * from that folder on a background task and pushes its path onto a stack. The return button and
 * the system back key pop the stack and reload the parent folder until only the root is left.
 * Tapping a file whose name ends in ".pdf" (any letter case) starts PDFReadActivity with the file.
 * Other files just show their suffix in a toast.
 */
package com.artifex.mupdfdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.Adapter.FileAdapter;
import com.artifex.mupdfdemo.uitl.FileUtil;
import com.quatenex.nuttywke.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/** 
 * 展示文件列表
 */
public class FileManageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Holds the chain of open folders, with the root at the bottom and the folder now shown at the
	 * top.
	 */
	private static Stack<String> pathStack;
	private LinearLayout layout;
	private ListView listView;
	private FileAdapter mFileAdapter;
	private File root;
	private List<File> mFiles;
	private Map<String, String> map = null;

	private ImageButton return_btn;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_file_dialog);
		// If storage is not mounted, the activity finishes before initView runs, so no views or
		// listeners are set up.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			root = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		} else {
			finish();
			return;
		}
		initView();
	}

	private void initView() {
		layout = (LinearLayout) findViewById(R.id.local_File_lin);
		listView = (ListView) findViewById(R.id.local_File_drawer);

		// mFiles is still null here, so the adapter starts empty and gets its list later through
		// setFiles when the first load completes.
		mFileAdapter = new FileAdapter(this, mFiles);
		listView.setAdapter(mFileAdapter);
		listView.setOnItemClickListener(this);
		map = new HashMap<String, String>();
		return_btn = (ImageButton) findViewById(R.id.local_File_return_btn);
		return_btn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.local_File_title);
		// The root path is pushed right away, while its listing is still loading, so the stack is
		// ready before any tap or back press.
		searchData(root.getAbsolutePath());
		addPath(root.getAbsolutePath());
	}

	public void addPath(String path) {
		// The stack is created on first use.
		if (pathStack == null) {
			pathStack = new Stack<String>();
		}
		pathStack.add(path);
	}

	public void searchData(String path) {

		searchViewData(path);
		// The title changes at once, before the new listing arrives.
		titleView.setText(path);
	}

	public void searchViewData(final String path) {
		// doInBackground fills mFiles on a worker thread. onPostExecute then hands the list to the
		// adapter on the UI thread, clears the selection with -1 and redraws. If FileUtil throws,
		// a failure toast is shown and the old listing stays.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					mFiles = FileUtil.getFileListByPath(path);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {

					mFileAdapter.setFiles(mFiles);
					mFileAdapter.setSelectedPosition(-1);
					mFileAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(FileManageActivity.this, "查询失败",
							Toast.LENGTH_LONG).show();
				}
			}

		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_File_return_btn:
			// Leaving the root on the stack keeps the browser from going above it. Otherwise the
			// current folder is popped and the new top, its parent, is loaded.
			if (!getLastPath().equals(root.getAbsolutePath())) {

				removeLastPath();
				searchData(getLastPath());
			}
			break;
		default:

			break;
		}
	}

	public String getLastPath() {
		return pathStack.lastElement();
	}

	public void removeLastPath() {
		pathStack.pop();
	}

	private void selectItem(int position) {
		String filePath = mFileAdapter.getFiles().get(position)
				.getAbsolutePath();
		if (mFileAdapter.getFiles().get(position).isDirectory()) {
			searchData(filePath);
			addPath(filePath);
		} else if (mFileAdapter.getFiles().get(position).isFile()) {
			Intent intent = new Intent(this,PDFReadActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		String filePath = mFileAdapter.getFiles().get(position)
				.getAbsolutePath();
		if (mFileAdapter.getFiles().get(position).isDirectory()) {
			searchData(filePath);
			addPath(filePath);
		} else if (mFileAdapter.getFiles().get(position).isFile()) {
			int len = mFileAdapter.getFiles().get(position).getName().length();
			// 取文件名末尾的扩展名部分（不足4个字符时取整个文件名）
			String extension = mFileAdapter.getFiles().get(position).getName()
					.toUpperCase().substring(Math.max(len - 4, 0), len);
			// For example, "Report.pdf" has length 10, so substring(6, 10) gives ".PDF" and it
			// matches. A four-letter name like "a.pd" is used whole and does not match.
			if (".PDF".equals(extension)) {
				Intent intent = new Intent(this, PDFReadActivity.class);
				Bundle bundle= new Bundle();
				// PDFReadActivity in this document reads only the "PDF_FILE" extra.
				bundle.putSerializable("class", "other");
				bundle.putSerializable("PDF_FILE", mFileAdapter.getFiles().get(position));
				intent.putExtras(bundle);
				intent.setAction(Intent.ACTION_VIEW);
				// The data URI is built from the bare file path, with no scheme.
				Uri uri=Uri.parse(mFileAdapter.getFiles().get(position).getAbsolutePath());
				intent.setData(uri);
				startActivity(intent);
			} else {
				// The toast shows the extracted suffix, for example ".TXT".
				Toast.makeText(FileManageActivity.this,  extension,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// This works like the return button, but at the root the default back action closes the
		// activity.
		if (!getLastPath().equals(root.getAbsolutePath())) {
			removeLastPath();
			searchData(getLastPath());
		} else {
			super.onBackPressed();
		}
	}

}
