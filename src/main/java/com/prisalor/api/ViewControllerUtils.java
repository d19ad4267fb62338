/*
 * Maps a controller name to the activity that shows it and builds the launch intent.
 * wrapIntentByController copies the incoming intent's extras into a new intent, picks the target
 * class by comparing the name with the constants regardless of case, and for several controllers
 * narrows the choice by which id extras are present, so one name can open either a list or its
 * detail screen. The controller name is added under AppConstants.VIEW_CONTROLLER and the intent is
 * returned for the caller to start; an unrecognised name yields null.
 */
package com.prisalor.api;

import android.content.Context;
import android.content.Intent;

import com.prisalor.layout.views.AroundUsView;
import com.prisalor.layout.views.ContactListActivity;
import com.prisalor.layout.views.CouponActivity;
import com.prisalor.layout.views.CouponDetailActivity;
import com.prisalor.layout.views.EmailPhotoView;
import com.prisalor.layout.views.EventActivity;
import com.prisalor.layout.views.EventDetailActivity;
import com.prisalor.layout.views.FanWallView;
import com.prisalor.layout.views.FlexibleCounterView;
import com.prisalor.layout.views.GalleryView;
import com.prisalor.layout.views.HomeView;
import com.prisalor.layout.views.InfoDetailActivity;
import com.prisalor.layout.views.InfoItemActivity;
import com.prisalor.layout.views.InfoSectionView;
import com.prisalor.layout.views.LoadAppView;
import com.prisalor.layout.views.MailingListView;
import com.prisalor.layout.views.MenuActivity;
import com.prisalor.layout.views.MenuItemActivity;
import com.prisalor.layout.views.MenuItemDetailActivity;
import com.prisalor.layout.views.MessageView;
import com.prisalor.layout.views.MoreView;
import com.prisalor.layout.views.MortgageCalculatorActivity;
import com.prisalor.layout.views.PodcastView;
import com.prisalor.layout.views.QRScannerView;
import com.prisalor.layout.views.QrCouponsView;
import com.prisalor.layout.views.RssActivity;
import com.prisalor.layout.views.RssDetailActivity;
import com.prisalor.layout.views.TipCalculatorActivity;
import com.prisalor.layout.views.VoiceRecordingView;
import com.prisalor.layout.views.WebTiersView;
import com.prisalor.layout.views.YoutubeView;
import com.prisalor.layout.views.custom.TweetActivity;
import com.prisalor.utils.ViewUtils;

public class ViewControllerUtils {

	
	public static final String HOME_VIEW_CONTROLLER = "homeviewcontroller";
	public static final String CONTENT_CHANGER_VIEW_CONTROLLER = "contentchangerviewcontroller";
	public static final String WEB_VIEW_CONTROLLER = "webviewcontroller";
	public static final String MESSAGE_VIEW_CONTROLLER = "messagesviewcontroller";
	public static final String MENU_VIEW_CONTROLLER = "menuviewcontroller";
	public static final String EVENTS_VIEW_CONTROLLER = "eventsviewcontroller";
	public static final String LOCATION_VIEW_CONTROLLER = "locationviewcontroller";
	public static final String TIP_CALCULATOR_VIEW_CONTROLLER = "tipcalculatorviewcontroller";
	public static final String RSS_FEED_VIEW_CONTROLLER = "rssfeedviewcontroller";
	public static final String COUPONS_VIEW_CONTROLLER = "couponsviewcontroller";
	/**
	 * Mixed-case values like this one still match lower-case input, because every comparison uses
	 * equalsIgnoreCase.
	 */
	public static final String QR_COUPON_VIEW_CONTROLLER = "QRCouponViewController";
	public static final String REPAYMENT_VIEW_CONTROLLER = "repaymentviewcontroller";
	public static final String MORE_VIEW_CONTROLLER = "moreviewcontroller";
	public static final String INFO_DETAIL_VIEW_CONTROLLER = "infodetailviewcontroller";
	public static final String INFO_SECTIONS_VIEW_CONTROOLLER = "infosectionviewcontroller";
	public static final String INFO_ITEMS_VIEW_CONTROLLER = "infoitemsviewcontroller";
	public static final String MAILING_LIST_VIEW_CONTROLLER = "MailingListViewController";
	public static final String GALLERY_VIEW_CONTROLLER = "GalleryViewController";
	public static final String GALLERY_COVERFLOW_VIEW_CONTROLLER = "GalleryCoverFlowViewController";
	public static final String EMAIL_PHOTO_VIEW_CONTROLLER = "EmailPhotoViewController";
	public static final String FAN_WALL_VIEW_CONTROLLER = "FanWallViewController";
	public static final String STAT_RECORDER_VIEW_CONTROLLER = "StatRecorderViewController";
	public static final String AROUND_US_VIEW_CONTROLLER = "AroundUsViewController";
	public static final String QR_VIEW_CONTROLLER = "QRViewController";
	public static final String PODCAST_VIEW_CONTROLLER = "PodcastViewController";
	public static final String YOUTUBE_VIEW_CONTROLLER = "YoutubeViewController";
	public static final String VOICE_RECORDING_VIEW_CONTROLLER = "VoiceRecordingViewController";


	/**
	 * comingIntent must be non-null or IllegalArgumentException is thrown. A null or unknown
	 * controller matches no branch, since equalsIgnoreCase(null) is false, so the method returns
	 * null and callers must check for it before starting an activity. The context is used only by
	 * setClass.
	 */
	public static Intent wrapIntentByController(Context context, Intent comingIntent, String controller) {
		if (comingIntent == null) {
			throw new IllegalArgumentException("Comming intent should not be null!!!");
		}

		Intent intentToLaunch = new Intent();
		// putExtras(Intent) copies only the extras, so the incoming action, data and flags do not
		// carry into the new intent.
		intentToLaunch.putExtras(comingIntent);
		
		if (HOME_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, HomeView.class);
		} else if (CONTENT_CHANGER_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, LoadAppView.class);		
		} else if (WEB_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			// Only an exact, case-sensitive match of this one profile URL opens TweetActivity; any
			// other URL, or none, opens WebTiersView.
			final String url = comingIntent.getStringExtra(AppConstants.URL);
			if ("http://twitter.com/#!/ExampleStore/".equals(url)) {
				intentToLaunch.setClass(context, TweetActivity.class);
			} else {
				intentToLaunch.setClass(context, WebTiersView.class);
			}
		} else if (MESSAGE_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, MessageView.class);		
		} else if (MENU_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			// Checks run in order, so an intent carrying both MENUITEMID and MENUITEMDETAILID
			// opens MenuItemActivity; with neither, MenuActivity opens.
			if (ViewUtils.hasExtraValue(comingIntent, AppConstants.MENUITEMID)) {
				intentToLaunch.setClass(context, MenuItemActivity.class);
			} else if (ViewUtils.hasExtraValue(comingIntent,
					                           AppConstants.MENUITEMDETAILID)) {
				intentToLaunch.setClass(context, MenuItemDetailActivity.class);
			} else {
				intentToLaunch.setClass(context, MenuActivity.class);	
			}		
		} else if (EVENTS_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			// Same list-or-detail choice: an EVENTID extra selects the detail screen, as
			// DESCRIPTION does for RSS and COUPONID for coupons.
			if (ViewUtils.hasExtraValue(comingIntent, AppConstants.EVENTID)) {
				intentToLaunch.setClass(context, EventDetailActivity.class);
			} else {
				intentToLaunch.setClass(context, EventActivity.class);	
			}
		} else if (LOCATION_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, ContactListActivity.class);
		} else if (RSS_FEED_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			if (ViewUtils.hasExtraValue(comingIntent, AppConstants.DESCRIPTION)) {
				intentToLaunch.setClass(context, RssDetailActivity.class);
			} else {
				intentToLaunch.setClass(context, RssActivity.class);
			}
		} else if (TIP_CALCULATOR_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, TipCalculatorActivity.class);		
		} else if (COUPONS_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			if (ViewUtils.hasExtraValue(comingIntent, AppConstants.COUPONID)) {
				intentToLaunch.setClass(context, CouponDetailActivity.class);
			} else {
				intentToLaunch.setClass(context, CouponActivity.class);	
			}		
		} else if (QR_COUPON_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, QrCouponsView.class);	
		} else if (REPAYMENT_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, MortgageCalculatorActivity.class);
        } else if (MORE_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, MoreView.class);
		} else if (INFO_DETAIL_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			// This controller always opens InfoDetailActivity, the same class INFO_ITEMS reaches
			// when ITEMID is present.
			intentToLaunch.setClass(context, InfoDetailActivity.class);	
		} else if (INFO_SECTIONS_VIEW_CONTROOLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, InfoSectionView.class);
		} else if (INFO_ITEMS_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			// Priority is ITEMID, then SECTIONID, then TAB_SPECIAL_ID. With none of them no class
			// is set, yet the method still returns the intent with only the extras and the
			// controller name.
			if (ViewUtils.hasExtraValue(comingIntent, AppConstants.ITEMID)) {
				intentToLaunch.setClass(context, InfoDetailActivity.class);
			} else if (ViewUtils.hasExtraValue(comingIntent, AppConstants.SECTIONID)) {
				intentToLaunch.setClass(context, InfoItemActivity.class);
			} else if (ViewUtils.hasExtraValue(comingIntent, AppConstants.TAB_SPECIAL_ID)) {
				intentToLaunch.setClass(context, InfoSectionView.class);
			}
		} else if (MAILING_LIST_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, MailingListView.class);
		} else if (GALLERY_VIEW_CONTROLLER.equalsIgnoreCase(controller) || 
				   GALLERY_COVERFLOW_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			// Both gallery names open GalleryView; in the returned intent the two cases differ
			// only by the name stored under VIEW_CONTROLLER.
			intentToLaunch.setClass(context, GalleryView.class);	
		} else if (EMAIL_PHOTO_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, EmailPhotoView.class);
		} else if (FAN_WALL_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, FanWallView.class);
		} else if (STAT_RECORDER_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, FlexibleCounterView.class);
		} else if (AROUND_US_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, AroundUsView.class);
		} else if (QR_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, QRScannerView.class);
		} else if (PODCAST_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, PodcastView.class);
		} else if (YOUTUBE_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, YoutubeView.class);
		}else if (VOICE_RECORDING_VIEW_CONTROLLER.equalsIgnoreCase(controller)) {
			intentToLaunch.setClass(context, VoiceRecordingView.class);
		} else {
			return null;
		}

		// Written after the extras are copied, so it overrides any VIEW_CONTROLLER value the
		// incoming intent carried; the name is stored as given, not lower-cased, e.g.
		// "GalleryCoverFlowViewController".
		intentToLaunch.putExtra(AppConstants.VIEW_CONTROLLER, controller);

		return intentToLaunch;
	}

}
