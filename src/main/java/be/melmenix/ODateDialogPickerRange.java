/*
 * Builds a confirmation dialog with two date fields for a period range and hands the chosen bounds
 * to a callback. Clicking either field opens a date picker that writes the picked day back as
 * yyyy-MM-dd text. The picker is limited by the other field's current value. When the positive
 * button is pressed, the non-empty field texts are gathered into a map keyed by KEY_FROM and
 * KEY_TO and passed to the listener. The constructor runs setupView before the builder can be
 * shown.
 */
package be.melmenix;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import be.alvato.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ODateDialogPickerRange extends AlertDialog.Builder implements View.OnClickListener
{
    public static final String TAG = "ODateDialogPickerRange";

    public interface OnDialogClickListener
    {
        /**
         * The map holds only the bounds whose fields were non-empty, so an empty map means both
         * fields were left blank.
         */
        void onDialogClick(Map dates);
    }

    public static final String KEY_FROM          = "KEY_FROM";
    public static final String KEY_TO            = "KEY_TO";

    private Context             context;
    private OnDialogClickListener dialogListener;

    @BindView(R.id.edit_dialog_period_from) EditText editDialogPeriodFrom;
    @BindView(R.id.edit_dialog_period_to) EditText editDialogPeriodTo;

    /**
     * A new map is created on each positive click, so values from an earlier confirmation never
     * carry into a later callback.
     */
    private HashMap<String, String> periodDates;

    public ODateDialogPickerRange(@NonNull Context context, OnDialogClickListener dialogListener)
    {
        super(context);

        this.context        = context;
        this.dialogListener = dialogListener;

        setupView();
    }

    private void setupView()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_account_invoice_period_date, null);

        // Binding must come before the listener setup below, because both EditText fields stay
        // null until ButterKnife fills them from the inflated view.
        ButterKnife.bind(this, view);

        editDialogPeriodFrom.setOnClickListener(this);
        editDialogPeriodTo.setOnClickListener(this);

        setTitle("Filter by period range");
        setMessage("Leave blank to clear the filter.");
        setNegativeButton(R.string.action_cancel, null);
        setPositiveButton(R.string.action_agree, new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                periodDates = new HashMap<>();

                final String from = editDialogPeriodFrom.getText().toString();
                final String to = editDialogPeriodTo.getText().toString();

                // Blank fields are skipped rather than stored as empty strings, so callers check
                // whether a key is present to know whether that bound applies.
                if (!from.isEmpty())
                {
                    periodDates.put(KEY_FROM, from);
                }

                if (!to.isEmpty())
                {
                    periodDates.put(KEY_TO, to);
                }

                dialogListener.onDialogClick(periodDates);
            }
        });

        setView(view);
    }

    /**
     * Both fields share this handler, and clicks from any other view id are ignored.
     */
    @Override public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.edit_dialog_period_from:
            case R.id.edit_dialog_period_to:
                buildDatePickerDialog(((EditText) view));
                break;
            default: break;
        }
    }

    /**
     * Replaces the field's click listener with one that opens the picker, then fires it once.
     * After the first click, every later click on that field goes straight to the picker without
     * passing through this method again.
     */
    private void buildDatePickerDialog(final EditText editPeriodDate)
    {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        editPeriodDate.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // The picker always opens on today's date, not on the date already shown in the
                // field.
                Calendar calendar = Calendar.getInstance();

                int currentYear  = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentDay   = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener()
                {
                    @Override public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay)
                    {
                        // DatePicker and Calendar both use zero-based months, so month index 2
                        // comes out as "03" through sdf.
                        int     day    = datePicker.getDayOfMonth();
                        int     month  = datePicker.getMonth();
                        int     year   = datePicker.getYear();

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);

                        Date   date   = calendar.getTime();
                        String string = sdf.format(date);

                        editPeriodDate.setText(string);
                    }
                }, currentYear, currentMonth, currentDay);

                // A non-empty From value becomes the minimum day of the To picker, and a non-empty
                // To value becomes the maximum day of the From picker. Text that does not parse as
                // yyyy-MM-dd is logged and leaves that picker without the bound.
                if (editPeriodDate == editDialogPeriodTo && editDialogPeriodFrom != null && !editDialogPeriodFrom.getText().toString().isEmpty())
            {
                Date fromDate = null;
                try
                {
                    fromDate = sdf.parse(editDialogPeriodFrom.getText().toString());
                } catch (ParseException e)
                {
                    Log.e(TAG, "onClick: ", e);
                }
                if (fromDate != null)
                    datePickerDialog.getDatePicker().setMinDate(fromDate.getTime());
            }
            else if (editPeriodDate == editDialogPeriodFrom && editDialogPeriodTo != null && !editDialogPeriodTo.getText().toString().isEmpty())
            {
                Date toDate = null;
                try
                {
                    toDate = sdf.parse(editDialogPeriodTo.getText().toString());
                } catch (ParseException e)
                {
                    Log.e(TAG, "onClick: ", e);
                }
                if (toDate != null)
                    datePickerDialog.getDatePicker().setMaxDate(toDate.getTime());
            }
                datePickerDialog.setTitle("Select date");
                datePickerDialog.show();
            }
        });

        // Open the picker for the click that installed the listener
        editPeriodDate.callOnClick();
    }
}
