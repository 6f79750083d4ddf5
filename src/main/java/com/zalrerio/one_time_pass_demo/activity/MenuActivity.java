/*
 * Shows a six-row menu whose rows are built as title/icon maps and drawn by an inner adapter. A
 * tap is routed by row position either to another screen or, for the fourth row, to a background
 * time calibration. menuData must be filled before the adapter is attached, because getCount and
 * getView read it directly. The calibration task fetches an offset from UserService off the main
 * thread. Back on the main thread, it stores the status and the parsed offset in the "CorrectData"
 * preferences, or shows the server message in an alert.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.httpUitl.Result;
import com.zalrerio.one_time_pass_demo.model.UserCorrect;
import com.zalrerio.one_time_pass_demo.model.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuActivity extends BaseActivity {
	/**
	 * Row model read by position by both the adapter and the click listener; the order of entries
	 * decides which action each position triggers.
	 */
	private List<Map<String, Object>> menuData;
	private ListViewAdapter adapter;
	private ListView listView = null;
	private Button btnBack;
	/**
	 * Last successful calibration response, set only in CorrectTask.onPostExecute.
	 */
	private UserCorrect userCorrect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_menu2);
		btnBack = (Button) this.findViewById(R.id.btn_menu_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuActivity.this.finish();
			}
		});

		// Built before the adapter is set, so getCount never sees a null list.
		menuData = this.generateMenuData();
		listView = (ListView) this.findViewById(R.id.list_menu);

		adapter = new ListViewAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnMenuItemClickListener());
	}

	/**
	 * Each map holds a "title" String and an "img" drawable resource id; getView casts them back
	 * to String and Integer, so the value types here must match. Adding, removing or reordering
	 * entries shifts the positions handled in OnMenuItemClickListener.
	 */
	private List<Map<String, Object>> generateMenuData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "查看序列号和恢复密码");
		map1.put("img", R.drawable.query13x);
		list.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "账号解绑");
		map2.put("img", R.drawable.unbind);
		list.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("title", "切换安全令账号");
		map3.put("img", R.drawable.redone23x);
		list.add(map3);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("title", "校准时间");
		map4.put("img", R.drawable.setting_calibrate);
		list.add(map4);

		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("title", "关于我们");
		map5.put("img", R.drawable.us3x);
		list.add(map5);

		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("title", "帮助");
		map6.put("img", R.drawable.help_other);
		list.add(map6);
		return list;

	}

	/**
	 * Row count comes from menuData; item and id lookups are not used, since the click listener
	 * relies only on position.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private ListViewAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return menuData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated and its two child views cached in a ViewHolder tag only when no
			// recycled view is supplied; recycled rows reuse the cached views and skip
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cell_menu,
						null);
				holder.img = (ImageView) convertView.findViewById(R.id.cell_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.cell_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Binding runs for both new and recycled rows, so a reused row never keeps the
			// previous position's icon or title.
			holder.img
					.setImageResource((Integer) menuData.get(position).get("img"));
			holder.title.setText((String) menuData.get(position).get("title"));
			return convertView;
		}

	}

	static class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	/**
	 * Positions map one-to-one to the order in generateMenuData; for example, position 3 is the
	 * fourth entry and starts CorrectTask instead of an activity.
	 */
	private class OnMenuItemClickListener implements OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent();
			switch (position) {
			case 0:
				intent.setClass(MenuActivity.this, SerialActivity.class);
				MenuActivity.this.startActivity(intent);
				// Only this branch finishes the menu, so backing out of the serial screen does not
				// return here.
				MenuActivity.this.finish();
				break;
			case 1:
				intent.setClass(MenuActivity.this, UnbindWarningActivity.class);
				MenuActivity.this.startActivity(intent);
				break;
			case 2:
				intent.setClass(MenuActivity.this, WarningActivity.class);
				MenuActivity.this.startActivity(intent);
				break;
			case 3:
				new CorrectTask().execute();

				break;
			case 4:
				intent.setClass(MenuActivity.this, InfoActivity.class);
				MenuActivity.this.startActivity(intent);
				break;
			case 5:
				intent.setClass(MenuActivity.this, HelpActivity.class);
				MenuActivity.this.startActivity(intent);
				break;
			default:
				break;
			}
		}

	}
	/**
	 * Runs UserService.correct on a worker thread; the dialog is created in the constructor so
	 * onPreExecute, which runs on the main thread before doInBackground, can show it.
	 */
	class CorrectTask extends
			AsyncTask<String, Void, Result<UserCorrect>> {
		ProgressDialog dialog;

		public CorrectTask() {
			dialog = new ProgressDialog(MenuActivity.this);
		}

		@Override
		protected Result<UserCorrect> doInBackground(String... params) {
			return UserService.correct();
		}

		@Override
		protected void onPreExecute() {
			dialog.setTitle("提示：");
			dialog.setMessage("正在校对时间，请稍候！");
		    dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Result<UserCorrect> result) {
			super.onPostExecute(result);

			// On success the response's data string is parsed as a long offset, e.g. "1500"
			// becomes 1500L, and saved as "data" next to "status" in "CorrectData"; commit writes
			// synchronously before the toast appears.
			if (result.isSuccess()) {
				userCorrect = result.getReturnObj();

				int status = userCorrect.getStatus();
				String data = userCorrect.getData();
				long timeOffset = Long.parseLong(data);

				Log.d("ShowTokenActivity", "timeOffset" + timeOffset);

				Editor editor = getSharedPreferences("CorrectData",
						Context.MODE_PRIVATE).edit();
				editor.putInt("status", status);
				editor.putLong("data", timeOffset);
				editor.commit();
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "时间已校对完成！", Toast.LENGTH_SHORT).show();
			} else {
				// The progress dialog is dismissed first, then a separate alert shows the server
				// message with a single confirm button that only closes it.
				dialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(MenuActivity.this);
				 dialog.setTitle("提示：");
				  dialog.setMessage(result.getMsg());
				  dialog.setCancelable(true);
				  dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which){
					   dialog.dismiss();
					  }
				     });
				  dialog.show();
		}
	     }
    }

}
