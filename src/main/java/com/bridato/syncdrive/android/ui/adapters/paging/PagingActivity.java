/*
 * Lets a screen expose paging state: whether more results exist, the keys in use, a QueryDto for
 * the next page from the last token, a loading flag, reset and refresh.
 */
package com.bridato.syncdrive.android.ui.adapters.paging;

import android.app.Activity;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;

public interface PagingActivity {
	public boolean hasMore();

	public String getPagingKey();

	public String getQueryKey();

	public void reset();

	public QueryDto createQuery(String lastToken);

	public Bundle getExtras();

	public void setLoading(boolean loading);

    public Activity getActivity();

    public void refresh2();
}
