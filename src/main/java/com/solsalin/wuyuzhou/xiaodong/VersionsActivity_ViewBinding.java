/*
 * Binds VersionsActivity's back ImageView and enter Button from a view tree, and unbind clears
 * both fields.
 */
package com.solsalin.wuyuzhou.xiaodong;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VersionsActivity_ViewBinding implements Unbinder {
  private VersionsActivity target;

  @UiThread
  public VersionsActivity_ViewBinding(VersionsActivity target) {
    // Uses the window's decor view as the root for lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VersionsActivity_ViewBinding(VersionsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type.
    target.back = Utils.findRequiredViewAsType(source, R.id.iv_go_back, "field 'back'", ImageView.class);
    target.enter = Utils.findRequiredViewAsType(source, R.id.versions_enter, "field 'enter'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VersionsActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.enter = null;
  }
}
