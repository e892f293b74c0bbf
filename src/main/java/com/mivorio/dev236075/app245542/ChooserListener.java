/*
 * A single listener handles the clicks, long clicks, list item clicks and popup dismissal of an
 * ActivityChooserView. A click on the default button launches the default activity, while the
 * expand button or a long click opens the popup. An item click either launches the chosen activity
 * or makes it the default, depending on selectingDefaultActivity; the long click sets that flag
 * and the expand click clears it. A view it was not built for throws IllegalArgumentException.
 */
package com.mivorio.dev236075.app245542;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
	final ActivityChooserView view;
	
	private ChooserListener(ActivityChooserView activitychooserview) {
		super();
		this.view = activitychooserview;
	}

	/**
	 * The byte argument is ignored; it only gives package code a way to reach the private
	 * constructor.
	 */
	ChooserListener(ActivityChooserView activitychooserview, byte unused) {
		this(activitychooserview);
	}

	@Override
	public final void onClick(View view)
	{
		if(view == this.view.defaultActivityButton)
		{
			// The popup is dismissed first. The index is looked up in the data model so that
			// chooseActivity launches the same entry the button shows.
			this.view.dismissPopup();
			ResolveInfo resolveinfo = this.view.adapter.getDefaultActivity();
			int i = this.view.adapter.getDataModel().getActivityIndex(resolveinfo);
			Intent intent = this.view.adapter.getDataModel().chooseActivity(i);
			if(intent != null)
			{
				this.view.context.startActivity(intent);
			}
		} else
		if(view == this.view.expandButton)
		{
			this.view.selectingDefaultActivity = false;
			ActivityChooserView.showPopup(this.view, this.view.initialActivityCount);
		} else
		{
			throw new IllegalArgumentException();
		}
	}

	@Override
	public final void onDismiss()
	{
        if(view.dismissListener != null)
        {
        	view.dismissListener.onDismiss();
        }		
        
		// After the outside dismiss listener is told, the action provider learns that its sub-UI
		// is no longer visible.
		if(view.actionProvider != null)
		{
			view.actionProvider.subUiVisibilityChanged(false);
		}
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		switch(((ChooserAdapter) adapterview.getAdapter()).getItemViewType(i))
		{
		// View type 0 rows act on an activity, type 1 reopens the popup with Integer.MAX_VALUE as
		// the count, and any other type throws.
		case 0:
			this.view.dismissPopup();
			if(this.view.selectingDefaultActivity)
			{
				// In default-selection mode row 0 is ignored; only rows from 1 upward are set as
				// the new default.
				if(i > 0)
				{
					this.view.adapter.getDataModel().setDefaultActivity(i);
				 return;
				}
			} else
			{
				if(!this.view.adapter.isShowDefaultActivity())
				{
					// When the adapter hides the default activity, list positions are one behind
					// the data model, so position 0 maps to model index 1.
					i++;
				}
				Intent intent = this.view.adapter.getDataModel().chooseActivity(i);
				if(intent != null)
				{
					this.view.context.startActivity(intent);
				}
			}
			return;

		case 1:
			ActivityChooserView.showPopup(this.view, 0x7fffffff);
			return;
		}
		throw new IllegalArgumentException();
	}

	@Override
	public final boolean onLongClick(View view)
	{
		if(view == this.view.defaultActivityButton)
		{
			if(this.view.adapter.getCount() > 0)
			{
				this.view.selectingDefaultActivity = true;
				ActivityChooserView.showPopup(this.view, this.view.initialActivityCount);
			}
			// The long click is consumed even when there are no activities and no popup opens.
			return true;
		} else
		{
			throw new IllegalArgumentException();
		}
	}

}
