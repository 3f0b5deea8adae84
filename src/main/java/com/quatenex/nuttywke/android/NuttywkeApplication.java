/*
 * Prepares process-wide state when the app starts: it runs the storage setup, prefers IPv4, forces
 * the Simplified Chinese locale, opens the database and installs a crash handler that shows a
 * toast before killing the process. It also keeps the logged-in user in a static cache.
 * getLoginUser fills that cache from ApplicationConfigHelper when it is empty or incomplete.
 * logout clears both the saved data and the cache.
 */
package com.quatenex.nuttywke.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;

import com.bumptech.glide.request.target.ViewTarget;
import com.quatenex.littleapple.db.BasicDao;
import com.quatenex.littleapple.db.DBHelper;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.Validators;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.common.Constants;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.entity.LoginUser;
import com.quatenex.nuttywke.android.helper.ApplicationConfigHelper;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * 全局入口
 */
public class NuttywkeApplication extends Application {
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Holds the handler that was the default before onCreate, so crashes this class does not
	 * handle can be passed on to it.
	 */
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

	static {
		// the adapters keep their view holders in the views' tags, so Glide keeps its request under its own id
		ViewTarget.setTagId(R.id.glide_tag);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();


		// Constructed only for its side effects with this context; the instance is not kept.
		new StorageDirectory(this);
		// With this Java networking property set to false, IPv4 addresses are preferred over IPv6
		// when host names resolve.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		
		Resources resources = this.getResources(); 
		Configuration config = resources.getConfiguration(); 
		// Overrides the device language, so string resources resolve to Simplified Chinese
		// whatever the system setting.
		config.locale = Locale.SIMPLIFIED_CHINESE; 
		resources.updateConfiguration(config, resources.getDisplayMetrics()); 
		
		DBHelper.init(Constants.DATABASE_VERSION, Constants.DATABASE_NAME, this);
		LogUtils.debug("Nuttywke = NuttywkeApplication init");
		BasicDao.DEBUG = ApplicationConfigHelper.isDevMode();

		// Must be read before the setDefaultUncaughtExceptionHandler call below; otherwise it
		// would capture this class's own handler.
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {

				// handleException returns false only for a null throwable, so the previous handler
				// runs only then, and only if one existed; every other case falls through to the
				// kill branch.
				if (!handleException(e) && defaultUncaughtExceptionHandler != null) {
					//用户没有处理则让系统默认的异常处理器来处理
					defaultUncaughtExceptionHandler.uncaughtException(t, e);
				} else {
					try{
						// Together with the 2000 ms wait inside handleException, the process stays
						// alive about four seconds after a crash so the toast can be seen.
						Thread.sleep(2000);
					}catch (InterruptedException thr){}
					//Sleep来让线程停止一会是为了显示Toast信息给用户，然后Kill程序
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			}

			/**
			 * 自定义异常处理:记录错误信息并提示用户.
			 * @return true:如果处理了该异常信息;否则返回false
			 */
			private boolean handleException(final Throwable ex) {
				if (ex == null) {
					return false;
				}

				LogUtils.error("检测到严重错误，程序即将退出", ex);
				// Lets the crashing thread block until the helper thread has posted the toast.
				final CountDownLatch latch = new CountDownLatch(1);
				new Thread() {
					@Override
					public void run() {
						// 这里显示Toast提示
						Looper.prepare();
						ToastUtils.displayTextShort(getApplicationContext(),
								"很抱歉,程序出现异常,即将退出,退出后请重启");
						latch.countDown();
						// Blocks this helper thread in its message loop so the queued toast can be
						// shown until the process is killed.
						Looper.loop();
					}
				}.start();

				try {
					//等待Toast显示
					latch.await();
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				return true;
			}

		};

		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);


	}

	

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTerminate() {
		LogUtils.debug("NuttywkeApplication onTerminate");
		super.onTerminate();

	}

	@Override
	public void onLowMemory() {
		LogUtils.debug("NuttywkeApplication onLowMemory");
		super.onLowMemory();

	}


	/**
	 * Null means nothing has been loaded yet or the user logged out; volatile makes writes from
	 * one thread visible to the others.
	 */
	private static volatile LoginUser loginUser;

	public static void setLoginUser(LoginUser user){
		loginUser =user;
	}
	
	/**
	 * Reloads from saved config when the cache is null or its id or user name is empty, so a
	 * partial user set through setLoginUser is replaced on the next read.
	 */
	public static LoginUser getLoginUser(Context context){
		if(loginUser==null){
			loginUser =ApplicationConfigHelper.getLastLoginUserInfo(context);
		}else{
			if(Validators.isEmpty(loginUser.getId())||Validators.isEmpty(loginUser.getUserName())){
				loginUser =ApplicationConfigHelper.getLastLoginUserInfo(context);
			}
		}

		return loginUser;
	}

	/**
	 * The saved data is removed first, so a later getLoginUser call reloads from the cleared
	 * config rather than from the old cached user.
	 */
	public static void logout(Context context){
		ApplicationConfigHelper.deleteLastLoginAccountId(context);
		ApplicationConfigHelper.deleteLastLoginUserInfo(context);
		setLoginUser(null);
	}

	public static boolean isLogin(Context context){
		LoginUser user =getLoginUser(context);
		// Calls getId on the result directly, so this relies on getLastLoginUserInfo returning an
		// object.
		if (!Validators.isEmpty(user.getId())&&!Validators.isEmpty(user.getUserName())){
			return true;
		}else{
			return  false;
		}
	}
}
