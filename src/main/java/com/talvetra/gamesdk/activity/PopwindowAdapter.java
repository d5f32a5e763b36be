/*
 * Supplies rows for a drop-down of saved account names that a fragment shows under its account
 * field in a PopupWindow. Row text comes from each map's "name" entry in the data list, while the
 * select and delete handlers read the comma-separated list from AuthManager.getOther, so both must
 * list names in the same order. Tapping a name copies it into the account field and closes the
 * pop-up. Tapping delete removes that name from AuthManager, then has the owning FragmentGetPwd or
 * FragmentHistory rebuild its pop-up and shows it, or closes the pop-up when no names are left.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 账户下拉列表适配器。<br/>
 * adapter 对象适配于SimpleAdapter，继承SimpleAdapter使之方便于PopupWindow 的使用。
 */
class PopwindowAdapter extends SimpleAdapter{
	
	/**
	 * Caches the row's text and delete button so recycled rows skip findViewById.
	 */
	class ViewHolder{
		private TextView tv;
		private ImageButton btn;
	}
	
	/**
	 * The list given to the constructor; getCount and the row text read it, and deleting a name
	 * does not change it, since the updated list arrives in a rebuilt pop-up.
	 */
	private List<HashMap<String,Object>> data;
	private Activity activity;
	private EditText etAccount;
	/**
	 * Replaced by the owning fragment's new pop-up after a deletion, and set to null once this
	 * adapter dismisses it.
	 */
	private PopupWindow popView;
	private BaseFragment baseFragment;
	
	public PopwindowAdapter(
			BaseFragment baseFragment,
			List<HashMap<String, Object>> data, 
			int resource, 
			String[] from, 
			int[] to,
			PopupWindow popView,
			EditText etAccount) {
		super(baseFragment.getActivity(), data, resource, from, to);
		this.data = data;
		this.popView = popView;
		MoMoLog.i("初始化 popView = " + popView);
		this.activity = baseFragment.getActivity();
		this.etAccount = etAccount;
		this.baseFragment = baseFragment;
	}

	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map, so getItem yields an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position, View convertView,ViewGroup parent) {
		 ViewHolder viewHolder;   
         if(convertView == null){        
             viewHolder = new ViewHolder();
             convertView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "sdk_drop_popview"),null);  //按名称查找资源ID
             viewHolder.btn= (ImageButton) convertView.findViewById(MResource.getIdByName(activity, "id", "delete"));
             viewHolder.tv= (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "textview"));          
             convertView.setTag(viewHolder);  //缓存ViewHolder
         }else{
             viewHolder = (ViewHolder) convertView.getTag();
         }
         // Listeners are set again on every bind because a recycled row would otherwise keep
         // handlers for the position it showed before.
         viewHolder.tv.setText(data.get(position).get("name").toString());
         viewHolder.tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] usernames;
				String others = AuthManager.getInstance().getOther();
				// Without a comma the whole string is the one name; with commas,
				// usernames[position] relies on AuthManager listing names in the same order as
				// data, e.g. "a,b,c" at position 1 fills the field with "b".
				if(others.contains(",")) {
					usernames = AuthManager.getInstance().getOther().split(",");
				}else {
					usernames = new String[]{others};
				}
				etAccount.setText(usernames[position]);
				MoMoLog.i("popView = " + popView);
				if(popView != null) {
					popView.dismiss();
					popView = null;
				}
			}
		});
         viewHolder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//delete from auth
				String oldName = data.get(position).get("name").toString();
				
				// Only the whole name is taken out, not the same letters inside another name.
				List<String> names = new ArrayList<String>(Arrays.asList(AuthManager.getInstance().getOther().split(",")));
				// List.remove(Object) drops only the first entry equal to oldName, so removing "b"
				// from "ab,b,b" leaves "ab,b".
				names.remove(oldName);
				String others = TextUtils.join(",", names);
				
				// The shortened list is saved before the pop-up is rebuilt from the names split
				// out of this same string.
				AuthManager.getInstance().setOther(others,activity);
				
				//判断是否进行splist
				if(!StringUtils.isEmpty(others)) {
					String[] newusernames =others.split(",");
					MoMoLog.i("oldName = " + oldName);
					MoMoLog.i("newusernamese = " + others +  newusernames.length + "," + newusernames[0]);
					// A string of only commas, such as ",", splits into no names and goes to the
					// branch that closes the pop-up.
					if(newusernames.length > 0) {
						if(baseFragment instanceof FragmentGetPwd) {
							MoMoLog.i("找回密码");
							FragmentGetPwd fragmentGetPwd = (FragmentGetPwd) baseFragment;
							fragmentGetPwd.initPopView(newusernames);
						}else if(baseFragment instanceof FragmentHistory) {
							MoMoLog.i("历史");
							FragmentHistory fragmentHistory = (FragmentHistory) baseFragment;
							fragmentHistory.initPopView(newusernames);
						}
						// 用新列表的popView替换当前显示的旧列表
						if(popView != null) {
							popView.dismiss();
							// Takes the pop-up the owning fragment holds after initPopView has run
							// and shows it below the account field in place of the old one.
							popView = baseFragment instanceof FragmentGetPwd ? ((FragmentGetPwd) baseFragment).popView : ((FragmentHistory) baseFragment).popView;
							popView.showAsDropDown(etAccount);
						}
					}else {
						popView.dismiss();
						popView = null;
						if(baseFragment instanceof FragmentGetPwd) {
							MoMoLog.i("找回密码");
							FragmentGetPwd fragmentGetPwd = (FragmentGetPwd) baseFragment;
							fragmentGetPwd.popView = null;
						}else if(baseFragment instanceof FragmentHistory) {
							MoMoLog.i("历史");
							FragmentHistory fragmentHistory = (FragmentHistory) baseFragment;
							fragmentHistory.popView = null;
						}
					}
				}else {
					// With no names left the pop-up is closed and both this adapter and the owning
					// fragment drop their reference to it.
					popView.dismiss();
					popView = null;
					if(baseFragment instanceof FragmentGetPwd) {
						MoMoLog.i("找回密码");
						FragmentGetPwd fragmentGetPwd = (FragmentGetPwd) baseFragment;
						fragmentGetPwd.popView = null;
					}else if(baseFragment instanceof FragmentHistory) {
						MoMoLog.i("历史");
						FragmentHistory fragmentHistory = (FragmentHistory) baseFragment;
						fragmentHistory.popView = null;
					}
				}
			}
		});
		return convertView;
	}
}
