/*
 * Base list adapter that inflates one layout per row and splits binding into subclass steps.
 * getView calls cacheView, which either inflates a new row and runs setViewCache, or runs
 * getViewCache for a recycled row; it then calls setSkin, a no-op hook, and finally
 * setValueByViewCache. Row count and items come from dataSource, not from ArrayAdapter's own list.
 */
package com.calmezo.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calmezo.activity.R;
import com.calmezo.exc.AdapterException;
import com.calmezo.exc.ExceptionHandler;
import com.calmezo.utils.ValidateUtils;

import java.util.List;

public abstract class ABaseAdapter<T> extends ArrayAdapter<T> {

	/**
	 * The same list object is handed to ArrayAdapter in the constructor; getCount and getItem read
	 * only this field.
	 */
	protected List<T> dataSource;
	
	protected Integer layoutResoureId;
	
	protected LayoutInflater inflater;
	
	public List<T> getDataSource() {
		return dataSource;
	}
	
	public int getCount() {
		return this.dataSource!=null ? this.dataSource.size():0;
	}
	

	/**
	 * Replaces only this field and does not call notifyDataSetChanged, so the list redraws only
	 * once the caller notifies it.
	 */
	public void setDataSource(List<T> dataSource) {
		this.dataSource = dataSource;
	}

	public void setLayoutResoureId(Integer layoutResoureId) {
		this.layoutResoureId = layoutResoureId;
	}
	
	public T getItem(int i) {
		// Returns null instead of throwing when i is past the end, e.g. i = 3 with 3 items.
		return ValidateUtils.isEmpty(dataSource)||dataSource.size()<=i  ?  null : dataSource.get(i);
	}
	
	public ABaseAdapter(Context context,List<T> objects) {
		this(null,context, objects);
	}
	
	public ABaseAdapter(Integer layoutResoureId,Context context,List<T> objects) {
		// Resource id 0 is passed because getView is overridden and ArrayAdapter's own inflation
		// is never used.
		super(context, 0, objects);
		this.dataSource = objects;
		this.layoutResoureId = layoutResoureId;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Any failure while building or binding goes to ExceptionHandler and is thrown on.
	 */
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View v = null;
		try {
			v = cacheView(position, convertView, parent);
			setSkin(v);
			setValueByViewCache(v, position);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			throw e;
		}
		
		return v;
	}
	

	protected abstract void setViewCache(View view,int position);
	
	protected abstract void getViewCache(View view, int position);
	
	protected abstract void setValueByViewCache(View view, int position);
	
	protected void setSkin(View view){
		
	}
	
	protected View cacheView(int position, View convertView, final ViewGroup parent){
		// A missing layout id fails every row with an AdapterException whose message is the
		// common_layout_resourceid_not_null string.
		if (ValidateUtils.isNullOrZero(this.layoutResoureId)) {
			String layoutResIdNotNull = this.getContext().getString(R.string.common_layout_resourceid_not_null);
			throw new AdapterException(layoutResIdNotNull);
		} 
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutResoureId, null);
			this.setViewCache(convertView, position);
		}else{
			this.getViewCache(convertView, position);
		}
		return convertView;
	}
	
}
