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
import android.widget.TextView;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.utilities.EmailValidator;

/**
 * A {@link DialogFragment} that uses a Custom XML Layout as
 * content <em>and</em> implements {@link View.OnClickListener}s automatically.
 */

public class DrunkModeChoiceDialog extends DialogFragment
{


	// Use this instance of the interface to deliver action events
	DrunkModeChoiceListener listener;

	// Listeners shared among select layouts
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			switch ((int) v.getTag())
			{
				case 1:
				{
					listener.onOptionOne(DrunkModeChoiceDialog.this);
					break;
				}
				case 2:
				{
					listener.onOptionTwo(DrunkModeChoiceDialog.this);
					break;
				}
				case 3:
				{
					listener.onOptionThree(DrunkModeChoiceDialog.this);
					break;
				}
				case 4:
				{
					listener.onOptionFour(DrunkModeChoiceDialog.this);
					break;
				}
				case 5:
				{
					listener.onOptionFive(DrunkModeChoiceDialog.this);
					break;
				}
				case 6:
				{
					listener.onOptionSix(DrunkModeChoiceDialog.this);
					break;
				}
				case 7:
				{
					listener.onOptionSeven(DrunkModeChoiceDialog.this);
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


	/**
	 * Creates an instance of this dialog with the specified parameters
	 *
	 * @param alpha             The alpha value of this dialog
	 * @param itemsId           The resource ID of the string array that
	 *                          corresponds to the choices of this dialog
	 * @param backgroundColorId The color used for the background of this dialog
	 * @param dialogLayoutId    The ID of the XML resource used used for this
	 *                          dialog
	 * @return The new dialog
	 */
	public static DrunkModeChoiceDialog newInstance(int alpha, int itemsId,
			int backgroundColorId, int dialogLayoutId)
	{
		DrunkModeChoiceDialog dialog = new DrunkModeChoiceDialog();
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

	// Override the Fragment.onAttach() method to instantiate the DrunkModeChoiceListener
	@Override
	public void onAttach(Activity activity)
	{
		// Attaching to an activity that lacks DrunkModeChoiceListener fails here with a
		// ClassCastException.
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try
		{
			// Instantiate the DrunkModeChoiceListener so we can send events to the host
			listener = (DrunkModeChoiceListener) activity;
		} catch (ClassCastException e)
		{
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement DrunkModeChoiceListener");
		}
	}


	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);

		final Dialog dialog = new Dialog(getActivity());


		// Must come before setContentView below, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);



		Bundle args = getArguments();
		int dialogLayoutId = args.getInt("dialog_layout_id");


		// Now populate and configure the layout

		View dialogView = getActivity().getLayoutInflater().inflate(
				dialogLayoutId,
				null);

		// The layout ID is stored as the tag so populateButtons can switch on it.
		dialogView.setTag(dialogLayoutId);

		populateButtons(dialogView, args);

		dialog.setContentView(dialogView);

		dialog.setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The dialog spans the full width and sits at the bottom of the screen.
		lp.gravity = Gravity.BOTTOM;


		return dialog;

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Performs button setup in  our {@code dialogView}, callback listeners,
	 * etc
	 *
	 * @param dialogView
	 * @param args
	 * @return The layout that has been setup with its item labels
	 */
	private View populateButtons(View dialogView, Bundle args)
	{
		// Do the actual button setup here


		switch ((int) dialogView.getTag())
		{
			// The six-button layout has seven buttons; the seventh is the bottom row, tagged 7.
			case R.layout.dialog_six_button:
			{
				// Each suggested choice
				Button buttonOne = (Button) dialogView.findViewById(R.id.dialog_dmode_button_one);
				// Each integer tag selects the callback and also marks the view whose label comes
				// from the string array.
				buttonOne.setTag(1);
				buttonOne.setOnClickListener(buttonClickListener);


				// First of Six
				Button buttonTwo = (Button) dialogView.findViewById(R.id.dialog_dmode_button_two);
				buttonTwo.setTag(2);
				buttonTwo.setOnClickListener(buttonClickListener);


				// Second of Six
				Button buttonThree = (Button) dialogView.findViewById(R.id.dialog_dmode_button_three);
				buttonThree.setTag(3);
				buttonThree.setOnClickListener(buttonClickListener);


				// Third of Six
				Button buttonFour = (Button) dialogView.findViewById(R.id.dialog_dmode_button_four);
				buttonFour.setTag(4);
				buttonFour.setOnClickListener(buttonClickListener);


				// Fourth of Six
				Button buttonFive = (Button) dialogView.findViewById(R.id.dialog_dmode_button_five);
				buttonFive.setTag(5);
				buttonFive.setOnClickListener(buttonClickListener);


				// Fifth of Six
				Button buttonSix = (Button) dialogView.findViewById(R.id.dialog_dmode_button_six);
				buttonSix.setTag(6);
				buttonSix.setOnClickListener(buttonClickListener);


				// Bottom row button
				Button buttonSeven = (Button) dialogView.findViewById(R.id.dialog_dmode_button_seven);
				buttonSeven.setTag(7);
				buttonSeven.setOnClickListener(buttonClickListener);


				break;
			}
			// Add more case statements here for customizing dialog layouts
			case R.layout.dialog_three_button:

			{
				// Each suggested choice
				Button buttonOne = (Button) dialogView.findViewById(R.id.dialog_dmode_button_oneOfThree);
				buttonOne.setTag(1);
				buttonOne.setOnClickListener(buttonClickListener);

				// Second of Three
				Button buttonTwo = (Button) dialogView.findViewById(R.id.dialog_dmode_button_twoOfthree);
				buttonTwo.setTag(2);
				buttonTwo.setOnClickListener(buttonClickListener);


				// Third of Three
				Button buttonThree = (Button) dialogView.findViewById(R.id.dialog_dmode_button_threeOfthree);
				buttonThree.setTag(3);
				buttonThree.setOnClickListener(buttonClickListener);


				break;
			}
			default:
			{
				break;
			}

		}


		// Labels are applied after tagging, since they are found by these same tags.
		return populateItemLabels(dialogView, args);


	}


	/**
	 * @param dialogView We iterate through every view under this to set the
	 *                   labels using a String array
	 * @param args
	 * @return The {@link View} passed in for convenience
	 */
	private View populateItemLabels(View dialogView, Bundle args)
	{
		// Populate from R.string array
		int itemsId = args.getInt("items_id");
		// The array comes from the items_id argument; entry i labels the view tagged i + 1.
		String[] items = EmailValidator.getStringArray(getActivity(), itemsId);



		//Find each by the tag $order and setup each
		for (int order = 1; order <= items.length; ++order)
		{
			// Now get the correct Text view and set the label
			TextView currentTextView = (TextView) dialogView.findViewWithTag(order);
			currentTextView.setText(items[order - 1]);
		}
		return dialogView;
	}
}
