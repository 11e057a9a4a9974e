/*
 * Binds the type_cover and type_name views of an inflated row into a
 * DeviceTypeViewBinder.ViewHolder, failing if either is missing or has the wrong type; unbind
 * nulls both again.
 */
package com.dortenex.ontico.ble.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortenex.ontico.R;

public class DeviceTypeViewBinder$ViewHolder_ViewBinding implements Unbinder {
  private DeviceTypeViewBinder.ViewHolder target;

  public DeviceTypeViewBinder$ViewHolder_ViewBinding(DeviceTypeViewBinder.ViewHolder target,
      View source) {
    this.target = target;

    target.typeCover = Utils.findRequiredViewAsType(source, R.id.type_cover, "field 'typeCover'", ImageView.class);
    target.typeName = Utils.findRequiredViewAsType(source, R.id.type_name, "field 'typeName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceTypeViewBinder.ViewHolder target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeCover = null;
    target.typeName = null;
  }
}
