/*
 * Lets the user describe a local course video and send it to the server. onCreate binds the views,
 * reads the site config and the Course passed under the intent extra "Course", and wires the
 * buttons; if the network is up, it loads grades with a Volley POST. Checking a grade clears the
 * chosen subject and requests that grade's subjects. Both buttons check the title and description,
 * then call uploadVideo with a different state value; uploadVideo posts a multipart form with the
 * file through OkHttp while a full-screen popup shows progress. Radio button ids are offsets from
 * GRADEID and SUBJECTID, so a checked id maps back to a list index.
 */
package com.quatenex.nuttywke.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.quatenex.littleapple.http.okhttp.OkHttpLoadHelper;
import com.quatenex.littleapple.http.okhttp.UploadRequestListener;
import com.quatenex.littleapple.http.voghttp.HttpClientRequest;
import com.quatenex.littleapple.utils.ContextUtils;
import com.quatenex.littleapple.utils.DateUtils;
import com.quatenex.littleapple.utils.SecurityUtils;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.Validators;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.BaseActivity;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.customview.PercentLinearLayout;
import com.quatenex.nuttywke.android.customview.coursecenter.FlowRadioGroup;
import com.quatenex.nuttywke.android.customview.coursecenter.PersonRadioButton;
import com.quatenex.nuttywke.android.customview.edit.EmojiFilter;
import com.quatenex.nuttywke.android.entity.Course;
import com.quatenex.nuttywke.android.entity.Grade;
import com.quatenex.nuttywke.android.entity.Subject;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.LocalVedioResourceModel;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends BaseActivity{
	
	public static final String  TAG = "UploadActivity";
	/**
	 * Radio button ids are these bases plus the list index: the grade at index 3 gets id 1003 and
	 * the subject at index 2 gets 2002, so subtracting the base recovers the index.
	 */
	private static final int GRADEID = 1000;
	private static final int SUBJECTID = 2000;
	/**
	 * A checked grade id equal to this value empties the subject list instead of querying the
	 * server.
	 */
	private static final int ALLID = 9999;
	@Bind(R.id.no_net) RelativeLayout noNetLayout;
	@Bind(R.id.upload_layout) PercentLinearLayout mLayout;
	@Bind(R.id.upload_back) ImageButton backBtn;//返回按钮
	@Bind(R.id.submit_btn) TextView submitBtn;//暂存按钮
	@Bind(R.id.upload_btn) TextView uploadBtn;//上传按钮
	@Bind(R.id.upload_edittext_title) EditText editTitle;//标题
	@Bind(R.id.upload_edittext_introduction) EditText editIntroduction;//简介
	@Bind(R.id.upload_grade_text) TextView gradeText;//年级提示
	@Bind(R.id.upload_grade) FlowRadioGroup grade;//年级
	@Bind(R.id.upload_subject_text) TextView subjectText;//学科提示
	@Bind(R.id.upload_subject) FlowRadioGroup subject;//学科
	@Bind(R.id.upload_checkbox) CheckBox checkbox;//复选框
	private WebsiteConfig websiteConfig;//网址
	private Course mCourse;//课程封装
	/**
	 * Filled by the grade response; grade button ids index into it, so its order must not change
	 * after the buttons are built.
	 */
	private List<Grade> mGrades = new ArrayList<Grade>();//年级数据
	/**
	 * Replaced on each subject response; subject button ids index into it.
	 */
	private List<Subject> mSubjects = new ArrayList<Subject>();//学科数据
	/**
	 * Reset to null whenever the grade changes; while it is null or empty, uploadVideo sends
	 * gradeId as videoclassId instead.
	 */
	private String subjectId;//学科ID
	private String gradeId;//年级ID
	private String titleText;//标题
	private String introductionText;//简介
	private PopupWindow popupWindow;
	private TextView progressUploadText;
	private ProgressBar progressUpload;
	private Handler mHandler = new Handler();
	/**
	 * Becomes true once upload progress is first reported, and while true uploadVideo ignores
	 * further clicks; only the failure callback sets it back to false.
	 */
	private boolean isUpload = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		ButterKnife.bind(this);
		websiteConfig = WebsiteConfigModel.instance(this).getWebsiteConfig(LocalizationHelper.getRegionId());
		// uploadVideo later reads this course's path and id, so the extra must be present before
		// an upload starts.
		mCourse = (Course) getIntent().getSerializableExtra("Course");
		
		// Buttons are wired even when offline, because each click rechecks the network itself.
		initTileView();
		
		// When offline, checkNet shows the no-network layout, and tapping it retries
		// initRadioGroup once connectivity returns.
		if(checkNet()){
			noNetLayout.setVisibility(View.GONE);
			initRadioGroup();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the view fields that ButterKnife.bind filled in onCreate.
		ButterKnife.unbind(this);
	}
	
	/**
	 * 初始化顶部视图（顶部）
	 */
	private void initTileView(){
		
		//添加表情过滤器
		editTitle.setFilters(new InputFilter[]{new EmojiFilter(UploadActivity.this)});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkNet()){
					//提交资源
					titleText = editTitle.getText().toString();
					introductionText = editIntroduction.getText().toString();
					// The title is checked first, so with both fields empty only the title message
					// is shown.
					if(Validators.isEmpty(titleText)){
						ToastUtils.displayTextShort(UploadActivity.this, "标题不能为空");
					}else if(Validators.isEmpty(introductionText)){
						ToastUtils.displayTextShort(UploadActivity.this, "简介不能为空");
					}else{
						// Passing state 1 here, against 0 from uploadBtn, is the only difference
						// between the two buttons.
						uploadVideo(1);
					}
				}
			}
		});
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkNet()){
					//提交资源
					titleText = editTitle.getText().toString();
					introductionText = editIntroduction.getText().toString();
					if(Validators.isEmpty(titleText)){
						ToastUtils.displayTextShort(UploadActivity.this, "标题不能为空");
					}else if(Validators.isEmpty(introductionText)){
						ToastUtils.displayTextShort(UploadActivity.this, "简介不能为空");
					}else{
						uploadVideo(0);
					}
				}
			}
		});
	}
	
	/**
	 * 初始化年级学科的单选框
	 */
	private void initRadioGroup(){
		//动态设置单选框与文字大小的间距
		gradeText.setPadding(
				NuttywkeApplication.screenWidth*25/1920, NuttywkeApplication.screenHeight*25/1080,
				NuttywkeApplication.screenWidth*25/1920, NuttywkeApplication.screenHeight*25/1080);
		// Padding scales a 25-pixel value from a 1920x1080 design; on a 1280x720 screen,
		// 1280*25/1920 and 720*25/1080 both truncate to 16.
		subjectText.setPadding(
				NuttywkeApplication.screenWidth*25/1920, NuttywkeApplication.screenHeight*25/1080,
				NuttywkeApplication.screenWidth*25/1920, NuttywkeApplication.screenHeight*25/1080);
		// Subjects are not loaded here; they follow from the first grade being checked in
		// initGradeRadionGroup.
		loadGradeData();
	}
	/**
	 * 初始化年级数据
	 */
	private void loadGradeData() {
		// The request runs asynchronously, and the listeners below run when Volley delivers the
		// response.
		final StringRequest gradeRequest = new StringRequest(com.android.volley.Request.Method.POST, 
				websiteConfig.getWebServerUrl() + "getGradeWek.htm", 

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							LogUtils.debug(response.toString());
							
							// The expected shape is a boolean "result" plus a "message" that holds
							// an array on success or an error string otherwise; a parse error is
							// only printed.
							if(jsonObject.getBoolean("result")){
								JSONArray ja = jsonObject.getJSONArray("message");
								
								LogUtils.debug("年级数："+ja.length());
								for(int i=0; i < ja.length();i++){
									JSONObject obj = ja.getJSONObject(i);
									// Each array element is mapped to a Grade with Gson.
									mGrades.add(new Gson().fromJson(obj.toString(), Grade.class));
								}
								initGradeRadionGroup();
							}else{
								LogUtils.debug(jsonObject.getString("message"));
								ToastUtils.displayTextShort(UploadActivity.this,jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.debug("获取年级信息失败" + error.toString());
						ToastUtils.displayTextShort(UploadActivity.this,"获取年级信息失败");
					}
				}) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// random is 0 to 99, and auth is the MD5 of the random string followed by the time
				// string.
				hashMap.put("random", String.valueOf(new Random().nextInt(100)));
				hashMap.put("time", DateUtils.date2StringBySecond(new Date()));
				hashMap.put("auth", SecurityUtils.encodeByMD5(hashMap.get("random")+hashMap.get("time")));
				return hashMap;
			}
		};
		HttpClientRequest.getInstance(this).addRequest(gradeRequest, TAG);
	}
	
	/**
	 * 初始化年级单选框
	 */
	private void initGradeRadionGroup(){
		// 所有年级列表数据
		for (int i = 0; i < mGrades.size(); i++) {
			PersonRadioButton rb = new PersonRadioButton(this,mGrades.get(i).getName());
			// The grade with id "1" gets no button, but the loop index still advances, so ids stay
			// aligned with mGrades. If index 0 is skipped, the first button has id 1001, which
			// maps back to mGrades.get(1).
			if(!"1".equals(mGrades.get(i).getId())){
				rb.setId(GRADEID + i);
				grade.addView(rb);
			}
		}
		// The listener is set before the first child is checked, so that check fires it and loads
		// that grade's subjects.
		grade.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			//选中的年级ID
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//查询相对应的学科，换年级后原学科不再有效
				subjectId = null;
				// The raw checked id is passed on; loadSubjectData turns it into an index unless
				// it equals ALLID.
				loadSubjectData(checkedId);
				
				// The range check stops an id outside the grade buttons from indexing past
				// mGrades.
				if(checkedId - GRADEID >=0 && checkedId - GRADEID < mGrades.size()){
					gradeId = mGrades.get(checkedId - GRADEID).getId();
				}
			}
		});
		// Checking the first button fires the listener above, so a grade and its subjects load
		// without user action; with no buttons, nothing is checked.
		if(grade.getChildCount()>0){
			((PersonRadioButton)grade.getChildAt(0)).setChecked(true);
		}
	}
	
	/**
	 * 初始化学科数据根据传过来的年级ID
	 */
	private void loadSubjectData(int checkedId){
		//全部数据把学科列表清空
		if(checkedId == ALLID){
			// Rebuilding from an empty list removes every subject button.
			mSubjects.clear();
			initSujectRadionGroup();
		}else{
			// Captured as final so that getParams, which runs later, can send this grade's id as
			// parentId.
			final String parentId = this.mGrades.get(checkedId - GRADEID).getId();
			final StringRequest subjectRequest = new StringRequest(com.android.volley.Request.Method.POST, 
					websiteConfig.getWebServerUrl() + "getSubjectWek.htm", 

					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								LogUtils.debug(response.toString());
								//防止反复刷新
								mSubjects.clear();
								if(jsonObject.getBoolean("result")){
									JSONArray ja = jsonObject.getJSONArray("message");
									for(int i=0; i < ja.length();i++){
										JSONObject obj = ja.getJSONObject(i);
										mSubjects.add(new Gson().fromJson(obj.toString(), Subject.class));
									}
									initSujectRadionGroup();
								}else{
									LogUtils.debug(jsonObject.getString("message"));
									// On a false result the list is already cleared, so the
									// rebuild removes the old subject buttons before the server
									// message is shown.
									initSujectRadionGroup();
									ToastUtils.displayTextShort(UploadActivity.this,jsonObject.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 

					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Removes the subject buttons so no subject of the previous grade
							// stays selectable.
							subject.removeAllViews();
							LogUtils.debug("获取学科信息失败" + error.toString());
							ToastUtils.displayTextShort(UploadActivity.this,"获取学科信息失败");
						}
					}) {
				
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("random", String.valueOf(new Random().nextInt(100)));
					hashMap.put("time", DateUtils.date2StringBySecond(new Date()));
					// Unlike the grade request, auth here is the MD5 of parentId followed by
					// random and time.
					hashMap.put("auth", SecurityUtils.encodeByMD5(parentId + hashMap.get("random")+hashMap.get("time")));
					hashMap.put("parentId", parentId);
					return hashMap;
				}
			};
			HttpClientRequest.getInstance(this).addRequest(subjectRequest, TAG);
		}
	}
	
	/**
	 * 初始化学科单选框
	 */
	private void initSujectRadionGroup(){
		// Rebuilt from scratch each time, so ids run from SUBJECTID+0 upward with no gaps and
		// match positions in mSubjects.
		subject.removeAllViews();
		for (int i = 0; i < mSubjects.size(); i++) {
			PersonRadioButton rb = new PersonRadioButton(this,mSubjects.get(i).getName());
			rb.setId(SUBJECTID + i);
			subject.addView(rb);
		}
		
		subject.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A cleared selection reports -1, which fails the range check and leaves subjectId
				// unchanged.
				if(checkedId - SUBJECTID >=0 && checkedId - SUBJECTID < mSubjects.size()){
					subjectId = mSubjects.get(checkedId - SUBJECTID).getId();
				}
			}
		});
	}
	
	/**
	 * Sends the course file together with the form fields; state is 1 from submitBtn and 0 from
	 * uploadBtn.
	 */
	private void uploadVideo(int state){
		if(!isUpload){
			// The path comes from the Course extra, and OkHttp reads the file when it writes the
			// request body.
			final File file = new File(mCourse.getPath());
			String userId = NuttywkeApplication.getLoginUser(this).getId();
			String random = String.valueOf(new Random().nextInt(100));
			String time = DateUtils.date2StringBySecond(new Date());
			// auth is the MD5 of the user id, random and time concatenated, and those same three
			// values are also sent as form fields.
			String auth = SecurityUtils.encodeByMD5(userId+random+time);

			// The popup and its progress views must exist before any progress or completion
			// callback uses them.
			showPopupWindow();
			
			OkHttpClient mOkHttpClient = new OkHttpClient();
			// A new client is built for each upload, and the 60-second write timeout applies while
			// the body is sent.
			mOkHttpClient.setWriteTimeout(60, TimeUnit.SECONDS);
			// videoclassId is subjectId when one is chosen and gradeId otherwise; restype is "0"
			// when the checkbox is checked and "1" otherwise. The file goes in twice, once under
			// "uploadFiles" and once as a part named after the file.
			RequestBody requestBody = new MultipartBuilder()  
			.type(MultipartBuilder.FORM)  
			.addFormDataPart("userId", userId)
			.addFormDataPart("random", random)
			.addFormDataPart("time", time)
			.addFormDataPart("auth", auth)
			.addFormDataPart("uptype", "1")
			.addFormDataPart("state", String.valueOf(state))
			.addFormDataPart("videoclassId", Validators.isEmpty(subjectId) ? gradeId : subjectId)
			.addFormDataPart("title", titleText)
			.addFormDataPart("resDescription", introductionText)
			.addFormDataPart("restype", (checkbox.isChecked() ? "0" : "1"))
			.addFormDataPart("uploadFiles", file.getName(), RequestBody.create(null, file))
			.addPart(  
					Headers.of("Content-Disposition", "form-data; name=\"" +file.getName() + "\"; filename=\"" + file.getName() + "\""),  
					RequestBody.create(MediaType.parse("application/octet-stream"), file))  
			.build();

			// The body is wrapped so that writing it reports the bytes written so far to the
			// listener below.
			Request request = new Request.Builder()
			.url(websiteConfig.getWebServerUrl()+"uploadResource.htm")
			.post(OkHttpLoadHelper.addProgressRequestListener(requestBody, new UploadRequestListener(){
				@Override
				public void onRequestUpload(final long bytesWritten, final long contentLength, boolean done) {
					// UI changes are posted to mHandler, which was created on the main thread when
					// the activity was constructed.
					isUpload = true;
					mHandler.post(new Runnable() {
						public void run() {
							// The percentage is computed in long arithmetic before the cast: 512
							// of 2048 bytes gives 51200/2048 = 25.
							progressUploadText.setText(100*bytesWritten/contentLength + "%");
							progressUpload.setProgress((int) (100*bytesWritten/contentLength));
						}
					});
				}
			}))
			.build();

			// enqueue runs the call on OkHttp's own threads, so popup dismissal in both callbacks
			// is posted to mHandler.
			mOkHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					LogUtils.debug("UploadActivity请求失败");
					// Clearing the flag lets another click start a new upload.
					isUpload = false;
					ToastUtils.displayTextShort(UploadActivity.this,"上传失败。");
					mHandler.post(new Runnable() {
						public void run() {
							popupWindow.dismiss();
						}
					});
				}

				@Override
				public void onResponse(com.squareup.okhttp.Response response) throws IOException {
					// The body is closed before the status check because nothing in it is read.
					response.body().close();
					if(!response.isSuccessful()){
						// A non-2xx status is treated like a network failure, with the status code
						// in the exception message.
						onFailure(response.request(), new IOException("HTTP " + response.code()));
						return;
					}
					ToastUtils.displayTextShort(UploadActivity.this,"上传成功");
					mHandler.post(new Runnable() {
						public void run() {
							popupWindow.dismiss();
						}
					});
					// Updates the local record for this course id through LocalVedioResourceModel
					// before leaving the screen.
					LocalVedioResourceModel.instance(UploadActivity.this).editLocalVedioResource(mCourse.getId());
					onBackPress();
					// This broadcast with action "MyCourseTeacherFragment" is sent only after a
					// successful response.
					sendBroadcast(new Intent("MyCourseTeacherFragment"));
				}
			});
		}
	}
	
	/**
	 * Creates a new full-screen popup on each call and stores it in popupWindow, the field the
	 * upload callbacks dismiss; the progress views are kept in fields so the listener can update
	 * them.
	 */
	private void showPopupWindow(){
		View contentView = LayoutInflater.from(UploadActivity.this).inflate(R.layout.dialog_upload_progress, null);
		progressUploadText = (TextView)contentView.findViewById(R.id.dialog_upload_progress_text);
		progressUpload = (ProgressBar)contentView.findViewById(R.id.dialog_upload_progress);
		// Both touch listeners return true, so they consume every touch on the popup, and the
		// screen beneath cannot be used while it shows.
		contentView.findViewById(R.id.dialog_upload_progress_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtils.debug("contentView == ");
				return true;
			}
		});
		
        // Sized to the whole screen and focusable, so it covers the activity and takes its input.
        popupWindow = new PopupWindow(contentView,NuttywkeApplication.screenWidth,
        		NuttywkeApplication.screenHeight, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		// Anchored to mLayout for its window; the popup itself is centred with no offset.
		popupWindow.showAtLocation(mLayout, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 判断是否有网络
	 */
	private boolean checkNet() {
		// Returns true only when ContextUtils reports a network. Otherwise it shows the no-network
		// layout, shows a toast and returns false.
		boolean connected = false;
		if(!ContextUtils.hasNetwork(this)){//无网络
			noNetLayout.setVisibility(View.VISIBLE);
			// Each offline check replaces this listener. A tap does nothing until the network is
			// back, then hides the layout and reloads the grades.
			noNetLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if(ContextUtils.hasNetwork(UploadActivity.this)){
	                	noNetLayout.setVisibility(View.GONE);
	                	initRadioGroup();
	                }   
	            }
	        });
			ToastUtils.displayTextShort(UploadActivity.this, "网络未连接，请检查您的网络");
		}else{
			connected = true;
		}
		return connected;
	}
}
