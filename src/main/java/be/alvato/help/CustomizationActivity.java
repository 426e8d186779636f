/*
 * Screen where the user picks a platform, business, stage and timeframe from four spinners and
 * sends those picks as a lead request. onCreate inflates the layout, binds the spinners with
 * ButterKnife and fills each one from a string array resource. When the send menu item is chosen,
 * the current selection of every spinner is read and joined into labelled lines. Device
 * information is appended, and the text is passed to IntentUtils.requestCrmLead.
 */
package be.alvato.help;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import be.alvato.R;
import be.branovex.core.utils.IntentUtils;
import be.branovex.core.utils.OAppBarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

public class CustomizationActivity extends AppCompatActivity {

    @BindView(R.id.spinner_customization_plateform)
    Spinner spinnerCustomizationPlateform;
    @BindView(R.id.spinner_business_plateform)
    Spinner spinnerBusinessPlateform;
    @BindView(R.id.spinner_customization_stage)
    Spinner spinnerCustomizationStage;
    @BindView(R.id.spinner_customization_timeframe)
    Spinner spinnerCustomizationTimeframe;


    String[] plateforms;
    String[] businesses;
    String[] stages;
    String[] timeframes;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_customization);
        // Binding must come after setContentView, because the spinners are looked up in the
        // inflated layout; initSpinners then relies on the spinner fields being set.
        ButterKnife.bind(this);

        setTitle("Customization");
        OAppBarUtils.setAppBar(this, true);

        initSpinners();
    }

    /**
     * Each adapter shows its string array with the platform's simple spinner item layout; with no
     * explicit selection, a spinner with a non-empty adapter starts on its first entry.
     */
    private void initSpinners() {
        plateforms = this.getResources().getStringArray(R.array.customization_plateform_array);
        businesses = this.getResources().getStringArray(R.array.customization_business_array);
        stages = this.getResources().getStringArray(R.array.customization_stage_array);
        timeframes = this.getResources().getStringArray(R.array.customization_time_frame_array);

        ArrayAdapter<String> plateformAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, plateforms);

        ArrayAdapter<String> businessAdapter =
        new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, businesses);

        ArrayAdapter<String> stagesAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stages);

        ArrayAdapter<String> timLineAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, timeframes);

        spinnerCustomizationPlateform.setAdapter(plateformAdapter);
        spinnerBusinessPlateform.setAdapter(businessAdapter);
        spinnerCustomizationStage.setAdapter(stagesAdapter);
        spinnerCustomizationTimeframe.setAdapter(timLineAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_customization, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // After starting the request, the send item goes on to the superclass call, so the
            // method returns whatever the superclass returns.
            case R.id.menu_customization_send:
                startSalesIntent();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void startSalesIntent() {
        // The device information is joined directly after the timeframe line of the lead text.
        IntentUtils.requestCrmLead(this, buildLeadContent() + IntentUtils.deviceInformations(this));
    }

    /**
     * Builds four labelled lines, Plateform, Business, Stage and Timeframe, each taken from the
     * current item of its spinner, for example Plateform : X on the first line.
     */
    private String buildLeadContent () {
        return "Plateform : " + spinnerCustomizationPlateform.getSelectedItem().toString()
                + "\nBusiness : " + spinnerBusinessPlateform.getSelectedItem().toString()
                + "\nStage : " + spinnerCustomizationStage.getSelectedItem().toString()
                + "\nTimeframe : " + spinnerCustomizationTimeframe.getSelectedItem().toString();
    }
}
