/*
 * Displays one PDF file, passed in as a File under the "PDF_FILE" intent extra. initData opens it
 * with MuPDFCore before any views are built. If opening fails, core stays null and the activity
 * shows a toast and finishes. Otherwise a MuPDFReaderView backed by a MuPDFPageAdapter over the
 * core is added to the layout. The buttons then switch scaling on or off or jump to a page number,
 * and the core is released in onDestroy.
 */
package com.artifex.mupdfdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.quatenex.nuttywke.R;

import java.io.File;

public class PDFReadActivity extends Activity {

	private Button btn_edit;
	private Button btn_read;
	private EditText et_index;
	private Button btn_jump;
	private TextView tv_name;
	private Intent mIntent;
	private MuPDFCore core;
	private File mFile;
	private String pdfName;
	private int pageIndex = 1;
	private RelativeLayout layout;
	private MuPDFReaderView readerView;
	private MuPDFPageAdapter mMuPDFPageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);
		mIntent = getIntent();
		// The extra must be a File; FileManageActivity puts one under this key.
		mFile = (File) mIntent.getSerializableExtra("PDF_FILE");
		pdfName = mFile.getName();
		initData();
		// initData catches every exception, so a null core is the only sign that the document
		// could not be opened.
		if (core == null) {
			Toast.makeText(this, R.string.cannot_open_document, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initView();
		setListen();

	}

	private void initView() {
		btn_edit = (Button) findViewById(R.id.btn_write);
		btn_read = (Button) findViewById(R.id.btn_read);
		et_index = (EditText) findViewById(R.id.et_index);
		btn_jump = (Button) findViewById(R.id.btn_jump);
		tv_name = (TextView) findViewById(R.id.tv_PDFNAME);
		// The title reads like "book.pdf  12页" for a 12-page file.
		tv_name.setText(pdfName + "  " + core.countPages() + "页");
		layout = (RelativeLayout) findViewById(R.id.ll_PDF);
		readerView = new MuPDFReaderView(this);

		readerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mMuPDFPageAdapter = new MuPDFPageAdapter(this, core);
		readerView.setAdapter(mMuPDFPageAdapter);

		layout.addView(readerView);

	}

	private void setListen() {
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(PDFReadActivity.this, "开始编辑", Toast.LENGTH_SHORT)
						.show();
				readerView.setScaling(true);
			}
		});

		btn_read.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(PDFReadActivity.this, "开始浏览", Toast.LENGTH_SHORT)
						.show();
				readerView.setScaling(false);
			}
		});
		btn_jump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index;
				try {
					index = Integer.valueOf(et_index.getText().toString());
				} catch (NumberFormatException e) {
					// Empty or non-numeric input becomes 0, which the range check below rejects.
					index = 0;
				}
				// Users type 1-based page numbers, while the reader uses 0-based indexes. For a
				// 10-page file, 10 goes to index 9 and 11 is rejected.
				if (index >= 1 && index < core.countPages() + 1) {
					pageIndex = index;
					readerView.setDisplayedViewIndex(index - 1);
				} else {
					Toast.makeText(PDFReadActivity.this, "您输入的页码有误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initData() {

		try {
			core = new MuPDFCore(this, mFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// onDestroy also runs after the early finish when the file failed to open, so core may be
		// null here.
		if (core != null) {
			core.onDestroy();
		}
		super.onDestroy();
	}
}
