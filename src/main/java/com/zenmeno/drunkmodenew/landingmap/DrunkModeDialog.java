/*
 * Shows a centred, title-less dialog whose content layout is chosen by a resource ID passed in the
 * arguments. onAttach casts the host activity to DrunkModeDialogListener. onCreateDialog inflates
 * the layout and tags its root with the layout ID. populateLayout switches on that tag to fill in
 * the texts and attach one of two click listeners. Buttons are tagged 1 for positive and 0 for
 * negative, and time options are tagged with their hour count. Both listeners call the field set
 * in onAttach, so clicks rely on the fragment having been attached first.
 */
package com.zenmeno.drunkmodenew.landingmap;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeno.drunkmodenew.R;

public class DrunkModeDialog extends DialogFragment
{

	private static final String TAG = DrunkModeDialog.class.getSimpleName();

	// Use this instance of the interface to deliver action events
	DrunkModeDialogListener listener;

	// Views that are cached here to read values later
	EditText bodyEditText;


	/**
	 * Creates an instance of this dialog with the specified parameters
	 *
	 * @param alpha             The alpha value of this dialog
	 * @param itemsId           The resource ID of the string array that
	 * corresponds to the choices of this dialog
	 * @param backgroundColorId The color used for the background of this dialog
	 * @param dialogLayoutId    The ID of the XML resource used used for this
	 * dialog
	 * @return The new dialog
	 */
	public static DrunkModeDialog newInstance(int alpha, int itemsId,
			int backgroundColorId, int dialogLayoutId)
	{
		// Parameters travel in the arguments Bundle so the framework can give them back when it
		// recreates the fragment.
		DrunkModeDialog dialog = new DrunkModeDialog();
		final Bundle args = new Bundle();
		{
			// Set params
			args.putInt("alpha", alpha);
			args.putInt("items_id", itemsId);
			args.putInt("background_color", backgroundColorId);
			args.putInt("dialog_layout_id", dialogLayoutId);
		}
		dialog.setArguments(args);
		return dialog;
	}


	/**
	 * Identical to newInstance, but also stores body_string, which only the solve-puzzle layout
	 * reads.
	 */
	static DrunkModeDialog newInstanceWithBody(int alpha, int itemsId,
			int backgroundColorId, int dialogLayoutId, String bodyText)
	{
		DrunkModeDialog dialog = new DrunkModeDialog();
		final Bundle args = new Bundle();
		{
			// Set params
			args.putInt("alpha", alpha);
			args.putInt("items_id", itemsId);
			args.putInt("background_color", backgroundColorId);
			args.putString("body_string", bodyText);
			args.putInt("dialog_layout_id", dialogLayoutId);
		}
		dialog.setArguments(args);
		return dialog;
	}

	// Override the Fragment.onAttach() method to instantiate the DrunkModeDialogListener
	@Override
	public void onAttach(Activity activity)
	{
		// Until this runs the listener is null. A host that does not implement the interface fails
		// here with a ClassCastException naming the activity, not later on a click.
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try
		{
			// Instantiate the DrunkModeDialogListener so we can send events to the host
			listener = (DrunkModeDialogListener) activity;
		} catch (ClassCastException e)
		{
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement DrunkModeDialogListener");
		}
	}
	/**
	 * The dialog returned by super is discarded and a plain Dialog is built instead, so the layout
	 * and window settings below are the only ones that apply.
	 */
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);

		final Dialog dialog = new Dialog(getActivity());


		// Must be requested before setContentView, because Android rejects window feature requests
		// once content has been added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		Bundle args = getArguments();
		int dialogLayoutId = args.getInt("dialog_layout_id");


		// Now populate and configure the layout

		View dialogView = getActivity().getLayoutInflater().inflate(
				dialogLayoutId,
				null);

		// The root view carries its own layout ID so that populateLayout can pick a case without a
		// second parameter; the Integer is unboxed again there.
		dialogView.setTag(dialogLayoutId);

		// Done before setContentView so the buttons already have their labels and listeners when
		// the view is installed.
		populateLayout(dialogView, args);

		dialog.setContentView(dialogView);

		// A tap outside closes the dialog without going through either click listener.
		dialog.setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		// Stretches the window to full width, wraps its height to the content and centres it on
		// screen.
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;


		return dialog;

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// Passes straight through to the superclass; the content comes from onCreateDialog.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Performs layout setup of our {@code dialogView}, callback listeners,
	 * etc
	 *
	 * @param dialogView
	 * @param args
	 * @return The layout that has been setup, will be previous layout if layout
	 * was unable to be setup.
	 */
	private View populateLayout(View dialogView, Bundle args)
	{
		// Do the actual layout here

		switch ((int) dialogView.getTag())
		{
			// The activate and continue layouts share their title and body strings; they differ
			// only in the view IDs and in the positive label, "Activate!" versus "Continue".
			case R.layout.drunk_mode_must_confirm_activate:
			{
				// Top View
				TextView titleText = (TextView) dialogView.findViewById(R.id.drunk_mode_must_confirm_activate_title);
				titleText.setText(loadString(R.string.drunk_mode_confirm_turn_on_dialog_title));
				// Text views get String tags, while the buttons in the same layout get Integer
				// tags, which are what the click listeners switch on.
				titleText.setTag("activate_title");

				TextView bodyText = (TextView) dialogView.findViewById(R.id.drunk_mode_must_confirm_activate_body_message);
				bodyText.setText(loadString(R.string.drunk_mode_confirm_turn_on_dialog_body));
				bodyText.setTag("activate_body");


				// Bottom Buttons
				Button positiveButton = (Button) dialogView.findViewById(R.id.drunk_mode_confirm_activate_positive_button);
				positiveButton.setText("Activate!");
				// Tag 1 routes to the positive branch of buttonClickListener, and tag 0 below
				// routes to onCancel.
				positiveButton.setTag(1);
				positiveButton.setOnClickListener(buttonClickListener);


				Button negativeButton = (Button) dialogView.findViewById(R.id.drunk_mode_confirm_activate_negative_button);
				negativeButton.setText(loadString(R.string.drunk_mode_active_dialog_cancel_button));
				negativeButton.setTag(0);
				negativeButton.setOnClickListener(buttonClickListener);


				break;
			}
			case R.layout.drunk_mode_must_confirm_continue:
			{
				// Top View
				TextView titleText = (TextView) dialogView.findViewById(R.id.drunk_mode_must_confirm_continue_title);
				titleText.setText(loadString(R.string.drunk_mode_confirm_turn_on_dialog_title));
				titleText.setTag("continue_title");

				TextView bodyText = (TextView) dialogView.findViewById(R.id.drunk_mode_must_confirm_continue_body_message);
				bodyText.setText(loadString(R.string.drunk_mode_confirm_turn_on_dialog_body));
				bodyText.setTag("continue_body");


				// Bottom Buttons
				Button positiveButton = (Button) dialogView.findViewById(R.id.drunk_mode_confirm_continue_positive_button);
				positiveButton.setText("Continue");
				positiveButton.setTag(1);
				positiveButton.setOnClickListener(buttonClickListener);


				Button negativeButton = (Button) dialogView.findViewById(R.id.drunk_mode_confirm_continue_negative_button);
				negativeButton.setText(loadString(R.string.drunk_mode_active_dialog_cancel_button));
				negativeButton.setTag(0);
				negativeButton.setOnClickListener(buttonClickListener);


				break;
			}
			// The only layout with an editable field, so it is the only one that makes the
			// positive button report typed text.
			case R.layout.drunk_mode_active_solve_dialog:
			{
				// Top View
				TextView titleText = (TextView) dialogView.findViewById(R.id.drunk_mode_must_solve_puzzle_title);
				titleText.setText(loadString(R.string.drunk_mode_confirm_turn_on_dialog_title));
				titleText.setTag("solve_title");


				// Body can be customized for the context
				String bodyString = args.getString("body_string");
				TextView bodyText = (TextView) dialogView.findViewById(R.id.drunk_mode_must_solve_puzzle_body_message);
				bodyText.setText(bodyString);
				bodyText.setTag("solve_body");



				// Setting this field switches buttonClickListener's positive case from onConfirm
				// to onTextConfirmed for this instance.
				bodyEditText = (EditText) dialogView.findViewById(R.id.drunk_mode_must_solve_puzzle_body_editText);
				bodyEditText.setTag("solve_edit_text");



				// Bottom Buttons
				Button positiveButton = (Button) dialogView.findViewById(R.id.drunk_mode_solve_puzzle_positive_button);
				positiveButton.setText("Solve");
				positiveButton.setTag(1);
				positiveButton.setOnClickListener(buttonClickListener);


				Button negativeButton = (Button) dialogView.findViewById(R.id.drunk_mode_solve_puzzle_negative_button);
				negativeButton.setText("Cancel");
				negativeButton.setTag(0);
				negativeButton.setOnClickListener(buttonClickListener);


				break;
			}
			// This layout wires only a positive button, so it has no tag-0 path to onCancel.
			case R.layout.drunk_mode_must_add_contact:
			{
				// Top View
				TextView titleText = (TextView) dialogView.findViewById(R.id.drunk_mode_must_add_contact_title);
				titleText.setText(loadString(R.string.edit_must_block_contact_first_dialog_header));
				titleText.setTag("add_contact_title");


				TextView bodyText = (TextView) dialogView.findViewById(R.id.drunk_mode_must_add_contact_body_message);
				bodyText.setText(loadString(R.string.edit_must_block_contact_body_text));
				bodyText.setTag("add_contact_body");



				// Bottom Buttons
				Button positiveButton = (Button) dialogView.findViewById(R.id.drunk_mode_add_contact_positive_button);
				positiveButton.setText(loadString(R.string.edit_must_block_contact_ok_button_label));
				positiveButton.setTag(1);
				positiveButton.setOnClickListener(buttonClickListener);


				break;
			}
			// The four time options use timeframeClickListener and are tagged with their hour
			// count, so tapping "6 Hours" carries the tag 6. The Continue and Cancel buttons still
			// use tags 1 and 0.
			case R.layout.drunk_mode_must_timeframe_selection:{
				TextView titleText = (TextView) dialogView.findViewById(R.id.drunk_mode_timeframe_title);
				// The two body strings are joined with a newline into the single title view.
				titleText.setText(loadString(R.string.drunk_mode_choose_your_timeframe_dialog_body_1of2) +
				"\n" + loadString(R.string.drunk_mode_choose_your_timeframe_dialog_body_2of2));
				titleText.setTag("timeframe_title");

				// set up the times
				TextView timeOne = (TextView) dialogView.findViewById(R.id.drunk_mode_timeframe_three_hours);
				timeOne.setText("3 Hours");
				timeOne.setTag(3);
				timeOne.setOnClickListener(timeframeClickListener);

				TextView timeTwo = (TextView) dialogView.findViewById(R.id.drunk_mode_timeframe_six_hours);
				timeTwo.setText("6 Hours");
				timeTwo.setTag(6);
				timeTwo.setOnClickListener(timeframeClickListener);

				TextView timeThree = (TextView) dialogView.findViewById(R.id.drunk_mode_timeframe_nine_hours);
				timeThree.setText("9 Hours");
				timeThree.setTag(9);
				timeThree.setOnClickListener(timeframeClickListener);

				TextView timeFour = (TextView) dialogView.findViewById(R.id.drunk_mode_timeframe_twelve_hours);
				timeFour.setText("12 Hours");
				timeFour.setTag(12);
				timeFour.setOnClickListener(timeframeClickListener);

				// Bottom Buttons
				Button positiveButton = (Button) dialogView.findViewById(R.id.drunk_mode_time_frame_positive_button);
				positiveButton.setText(loadString(R.string.drunk_mode_choose_your_timeframe_continue_button));
				positiveButton.setTag(1);
				positiveButton.setOnClickListener(buttonClickListener);


				Button negativeButton = (Button) dialogView.findViewById(R.id.drunk_mode_time_frame_negative_button);
				negativeButton.setText(loadString(R.string.drunk_mode_active_dialog_cancel_button));
				negativeButton.setTag(0);
				negativeButton.setOnClickListener(buttonClickListener);
				break;
			}
			default:
			{
				// An unknown layout is returned as inflated, with no labels or listeners set.
				return dialogView;
			}
		}

		return dialogView;
	}

	/*OnClick listeners*/

	View.OnClickListener timeframeClickListener = new View.OnClickListener() {
		// Reports the chosen hour count and then confirms straight away, so one tap on an option
		// completes the choice. For example, tag 9 leads to onTimeframeSelected(this, 9) and then
		// onConfirm(this).
		@Override
		public void onClick(View v) {

			int order = (int)v.getTag();

			// Only the tags 3, 6, 9 and 12 set in the timeframe case are handled; any other tag is
			// ignored.
			switch (order)
			{
				case 3: {
					listener.onTimeframeSelected(DrunkModeDialog.this, 3);
					listener.onConfirm(DrunkModeDialog.this);
					break;
				}
				case 6: {
					listener.onTimeframeSelected(DrunkModeDialog.this, 6);
					listener.onConfirm(DrunkModeDialog.this);
					break;
				}
				case 9: {
					listener.onTimeframeSelected(DrunkModeDialog.this, 9);
					listener.onConfirm(DrunkModeDialog.this);
					break;
				}
				case 12: {
					listener.onTimeframeSelected(DrunkModeDialog.this, 12);
					listener.onConfirm(DrunkModeDialog.this);
					break;
				}

			}
		}
	};


	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		// Shared by the buttons of every layout; the tag, not the button's identity, decides which
		// callback fires.
		@Override
		public void onClick(View v)
		{
			switch ((int) v.getTag())
			{
				// The text is read when the click happens, so the listener receives whatever is in
				// the field at that moment.
				case 1:
				{
					// Positive button clicked
					if(bodyEditText != null)
					listener.onTextConfirmed(DrunkModeDialog.this,
							bodyEditText.getText().toString());
					else
					listener.onConfirm(DrunkModeDialog.this);
					break;
				}
				case 0:
				{
					// Only buttons tagged 0 reach this; dismissing the dialog by touching outside
					// it does not.
					listener.onCancel(DrunkModeDialog.this);
					break;
				}
				default:
				{
					// This button was not expected, nothing to to here
					break;
				}
			}
		}
	};



	private String loadString(int resourceId)
	{
		// Needs the fragment to be attached; here it is only called from populateLayout during
		// onCreateDialog, when that holds.
		return getResources().getString(resourceId);
	}
}
