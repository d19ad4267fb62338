/*
 * Fills a list screen with five fixed QR-scanning help lines in alternating odd and even row
 * colours, then hands them to a QRScannerHelpAdapter on the inherited listView.
 */
package com.prisalor.layout.views;

import com.prisalor.layout.R;
import com.prisalor.layout.adapters.QRScannerHelpAdapter;
import com.prisalor.model.CommonListEntity;

import java.util.ArrayList;

public class QRScannerHelpView extends CommonListView<CommonListEntity> {
	
	@Override
	protected void loadData() {
		// A fresh list replaces any earlier one, so calling loadData again rebuilds the five rows
		// instead of adding more.
		items = new ArrayList<CommonListEntity>();

		items.add(getWrappedItem(new CommonListEntity(oddRowColor,
				oddRowTextColor,
				getString(R.string.find_qr_code_for_app)), items));

		items.add(getWrappedItem(new CommonListEntity(evenRowColor, 
				evenRowTextColor, 
				getString(R.string.have_good_lighting)), items));

		items.add(getWrappedItem(new CommonListEntity(oddRowColor, 
				oddRowTextColor, 
				getString(R.string.line_up_camera_view)), items));
		 
		items.add(getWrappedItem(new CommonListEntity(evenRowColor, 
				evenRowTextColor, 
				getString(R.string.wait_for_camera)), items));
	
		items.add(getWrappedItem(new CommonListEntity(oddRowColor, 
				oddRowTextColor, 
				getString(R.string.display_scanned_code)), items));
		
		// Runs after the last add, so the adapter is built over the full five-row list.
		plugListView();
	}
	

	private void plugListView() {
		if (!items.isEmpty()) {  
			QRScannerHelpAdapter adapter = 
					new QRScannerHelpAdapter(getApplicationContext(), items);
			listView.setAdapter(adapter);
		}
	}
}
