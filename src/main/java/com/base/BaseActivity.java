/*
 * Base activity that applies a stored language to its context, watches connectivity broadcasts
 * while started, swaps fragments into one container, and forces a width-derived xdpi onto display
 * metrics. The lifecycle runs in order: onCreate builds the receiver, onStart registers it, onStop
 * or exitApp goes through stopActivity, and onDestroy or exitApp goes through destroyActivity. The
 * execStopped and execDestroyed flags make each teardown step run once, so calling exitApp before
 * the system callbacks does no double work. Subclasses react through the empty hooks
 * onNetworkChanged, onStopped and onRelease.
 */
package com.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.cr.vod.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;

import common.view.util.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import utils.AppMain;

public class BaseActivity extends FragmentActivity 
{
	/**
	 * Cleared in onCreate and otherwise changed only through setActRestarted.
	 */
	public boolean actRestarted;
	/**
	 * Set by stopActivity and cleared in onStart, so unregistering happens at most once per start.
	 */
	public boolean execStopped;
	/**
	 * Never cleared once set, so destroyActivity's body runs only once per instance.
	 */
	public boolean execDestroyed;
	/**
	 * View id that both changeFragment overloads replace into; it stays 0 until a subclass assigns
	 * it.
	 */
	public int containerViewId;
	public static final String TAG = BaseActivity.class.getSimpleName();
	public ConnectivityReceiver mReceiver;
	/**
	 * Returned by getHandler and set to null by destroyActivity.
	 */
	public Handler handler;
	
	/**
	 * Forwards connectivity changes to its activity; destroyActivity clears the back-reference, so
	 * broadcasts that arrive later are dropped at the null check.
	 */
	public static class ConnectivityReceiver extends BroadcastReceiver 
	{
		public BaseActivity activity;

		public ConnectivityReceiver(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(activity == null) {
				return;
			}
			
			String action = intent.getAction();
			MLog.d(TAG, "action = " + action);
			// The filter also delivers locale-change broadcasts, but only the connectivity action
			// reaches the activity.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean noConnectivity = com.rendara.utils.Utils.isNetAvailable(context) == false;
				// The double negation passes true when the network is available.
				activity.onNetworkChanged(noConnectivity == false);
			}
		}
	}
	
	@Override
	public void attachBaseContext(Context newBase) {
		MLog.d(TAG, "attachBaseContext");
		// The language is read from AppAdapter's store under a key taken from a string resource,
		// then wrapped into the context before the activity uses it.
		String language = AppAdapter.getInstance(newBase).getStr(AppMain.res().getString(R.string.app_language));
		super.attachBaseContext(ViewUtils.wrapLanguage(newBase, language));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyActivity();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		execStopped = false;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		
		// Paired with unregisterReceiver in stopActivity; execStopped was just cleared so the next
		// stop unregisters again.
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		stopActivity();
	}
	
	public void destroyActivity()
	{
		if(execDestroyed) {
			return;
		}
		
		execDestroyed = true;
		handler = null;
		
		if(mReceiver != null) {
			mReceiver.activity = null;
			mReceiver = null;
		}
		
		onRelease();
	}
	
	/**
	 * Records the fragment in FragmentTracker and always pushes the replacement onto the back
	 * stack; the overload below makes the back stack optional.
	 */
	public void changeFragment(Fragment fragment) {
		FragmentTracker.getInstance().add(fragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.addToBackStack(null);
		ft.replace(containerViewId, fragment);
		ft.commit();
	}
	
	public void changeFragment(Fragment fragment, boolean isAddBackStack) {
		FragmentTracker.getInstance().add(fragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if(isAddBackStack){
			ft.addToBackStack(null);
		}
		ft.replace(containerViewId, fragment);
		ft.commit();
	}
	
	/**
	 * Runs both teardown steps directly, and the once-only flags turn the later onStop and
	 * onDestroy calls into no-ops.
	 */
	public void exitApp()
	{
		stopActivity();
		destroyActivity();
	}
	
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Sets xdpi to widthPixels * 72 / 1280, so a 1920-pixel-wide screen gets 108 and a 1280-pixel
	 * one gets 72. The value is written into this activity's metrics, the app context's metrics,
	 * and every DisplayMetrics held in a field of the Resources object.
	 */
	@Override
	public Resources getResources() 
	{
		Resources resources = super.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		final float w = 1280;
		float xdpi = dm.widthPixels * 72.0f / w;
		dm.xdpi = xdpi;
		Resources res = AppMain.ctx().getResources();
		dm = res.getDisplayMetrics();
		dm.xdpi = xdpi;
		
		List<Field> cachedFields = null;
		// The field list is cached statically in ViewUtils.metricsFields, so the reflection scan runs only on the
		// first call.
		cachedFields = ViewUtils.metricsFields;
		
		if(cachedFields == null)
		{
			// collect every DisplayMetrics field of the Resources class hierarchy once
			ViewUtils.metricsFields = new ArrayList<Field>();
			Class<?> cls = resources.getClass();
			Field[] fields = cls.getDeclaredFields();
			int assignable;
			
			while(fields != null && fields.length > 0)
			{
				for(Field field : fields)
				{
					// Also matches fields typed as a supertype of DisplayMetrics, such as Object;
					// if such a field holds another type, the cast fails and getMetricsFromField
					// returns null, so the field is skipped.
					assignable = field.getType().isAssignableFrom(DisplayMetrics.class) ? 1 : 0;
					if(assignable == 0) {
						continue; 
					}
					
					field.setAccessible(true);
					dm = getMetricsFromField(resources, field);
					
					if(dm == null) {
						continue;
					}
					
					ViewUtils.metricsFields.add(field);
					dm.xdpi = xdpi;
				}
				
				// Walks up the superclass chain until Object's parent, which is null.
				cls = cls.getSuperclass();
				if(cls == null) {
					break;
				}
				
				fields = cls.getDeclaredFields();
			}
		}
		else
		{
			DisplayMetrics metrics = null;
			for(Field field : cachedFields)
			{
				// If a cached field does not belong to this Resources object, or reading it fails,
				// the empty catch skips it.
				try {
					metrics = (DisplayMetrics)field.get(resources);
					if(metrics == null) {
						continue;
					}
					metrics.xdpi = xdpi;
				} catch (Exception e) {
				}
			}
		}
		
		return resources;
	}

	/**
	 * Returns null on any failure, including a failed cast, so callers only need a null check.
	 */
	private static DisplayMetrics getMetricsFromField(Resources resources, Field field) {
		try {
			return (DisplayMetrics) field.get(resources);
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isActRestarted() {
		return actRestarted;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is created here, so onStart relies on onCreate having run first.
		mReceiver = new ConnectivityReceiver(this);
		actRestarted = false;
	}
	
	public void onNetworkChanged(boolean connectivity) {}
	public void onRelease() {}
	public void onStopped() {}
	
	public void setActRestarted(boolean isActRestarted) {
		this.actRestarted = isActRestarted;
	}
	
	/**
	 * Unregisters only once per start; a second unregister of the same receiver would throw
	 * IllegalArgumentException. onStopped is called only on that first pass.
	 */
	public void stopActivity()
	{
		if(execStopped) {
			return;
		}
		execStopped = true;
		
		unregisterReceiver(mReceiver);
		onStopped();
	}
}
