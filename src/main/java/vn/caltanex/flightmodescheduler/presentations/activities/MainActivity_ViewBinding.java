/*
 * Connects MainActivity's view fields to the inflated layout: the constructor looks up each view
 * by id and casts it to the field's type, and unbind clears those fields again.
 * Utils.findRequiredViewAsType fails at bind time if a view is absent or of another type, and the
 * quoted field name is used in that error message, so a layout id change shows up when the
 * activity is created rather than on first use.
 */
package vn.caltanex.flightmodescheduler.presentations.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import vn.caltanex.flightmodescheduler.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.edTurnOnAt = Utils.findRequiredViewAsType(source, R.id.ed_turn_on_at, "field 'edTurnOnAt'", EditText.class);
    target.edTurnOffAt = Utils.findRequiredViewAsType(source, R.id.ed_turn_off_at, "field 'edTurnOffAt'", EditText.class);
    target.widgetTurnOnAt = Utils.findRequiredViewAsType(source, R.id.wg_turn_on_at, "field 'widgetTurnOnAt'", TextInputLayout.class);
    target.widgetTurnOffAt = Utils.findRequiredViewAsType(source, R.id.wg_turn_off_at, "field 'widgetTurnOffAt'", TextInputLayout.class);
    target.toggleButtonMo = Utils.findRequiredViewAsType(source, R.id.toggle_monday, "field 'toggleButtonMo'", ToggleButton.class);
    target.toggleButtonTu = Utils.findRequiredViewAsType(source, R.id.toggle_tuesday, "field 'toggleButtonTu'", ToggleButton.class);
    target.toggleButtonWe = Utils.findRequiredViewAsType(source, R.id.toggle_wednesday, "field 'toggleButtonWe'", ToggleButton.class);
    target.toggleButtonTh = Utils.findRequiredViewAsType(source, R.id.toggle_thursday, "field 'toggleButtonTh'", ToggleButton.class);
    target.toggleButtonFr = Utils.findRequiredViewAsType(source, R.id.toggle_friday, "field 'toggleButtonFr'", ToggleButton.class);
    target.toggleButtonSa = Utils.findRequiredViewAsType(source, R.id.toggle_saturday, "field 'toggleButtonSa'", ToggleButton.class);
    target.toggleButtonSu = Utils.findRequiredViewAsType(source, R.id.toggle_sunday, "field 'toggleButtonSu'", ToggleButton.class);
    target.checkboxWifiOnOff = Utils.findRequiredViewAsType(source, R.id.checkbox_wifi_on_off, "field 'checkboxWifiOnOff'", CheckBox.class);
  }


  /**
   * Can run only once: target is cleared before the fields, so a second call throws
   * IllegalStateException instead of touching the activity again.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edTurnOnAt = null;
    target.edTurnOffAt = null;
    target.widgetTurnOnAt = null;
    target.widgetTurnOffAt = null;
    target.toggleButtonMo = null;
    target.toggleButtonTu = null;
    target.toggleButtonWe = null;
    target.toggleButtonTh = null;
    target.toggleButtonFr = null;
    target.toggleButtonSa = null;
    target.toggleButtonSu = null;
    target.checkboxWifiOnOff = null;
  }
}
