/*
 * Binds the views of the register screen to the fields of a RegisterActivity and later clears
 * them. bind looks up each required view by its id in source through the Finder, casts it to its
 * field's type and stores it on the target. It returns an InnerUnbinder that keeps the target. A
 * single unbind call nulls the same fields again. bind must run before any of those fields are
 * read, and unbind may succeed only once.
 */
package com.pelrevex.communitystaff.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelrevex.communitystaff.R;
import com.pelrevex.communitystaff.widget.GridViewForScrollView;

/**
 * Reads and writes the fields directly, so each bound field in RegisterActivity must stay at least
 * package-visible.
 */
public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder comes from an overridable factory, so a subclass can return its own
    // InnerUnbinder that clears extra fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A required lookup fails at bind time if the layout lacks the id, and the quoted field name
    // goes into that error; it does not leave the field null.
    view = finder.findRequiredView(source, R.id.title_back, "field 'titleBack'");
    // The cast targets the declared type of the field, so a view of another class under this id
    // fails here and names the field.
    target.titleBack = finder.castView(view, R.id.title_back, "field 'titleBack'");
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.register_user_name, "field 'userNameEt'");
    target.userNameEt = finder.castView(view, R.id.register_user_name, "field 'userNameEt'");
    view = finder.findRequiredView(source, R.id.register_user_phone, "field 'userPhoneEt'");
    target.userPhoneEt = finder.castView(view, R.id.register_user_phone, "field 'userPhoneEt'");
    view = finder.findRequiredView(source, R.id.verification, "field 'verificationTv'");
    target.verificationTv = finder.castView(view, R.id.verification, "field 'verificationTv'");
    view = finder.findRequiredView(source, R.id.login_user_code, "field 'userCodeEt'");
    target.userCodeEt = finder.castView(view, R.id.login_user_code, "field 'userCodeEt'");
    view = finder.findRequiredView(source, R.id.login_user_pwd, "field 'userPwdEt'");
    target.userPwdEt = finder.castView(view, R.id.login_user_pwd, "field 'userPwdEt'");
    view = finder.findRequiredView(source, R.id.login_user_again_pwd, "field 'userAgainPwdEt'");
    target.userAgainPwdEt = finder.castView(view, R.id.login_user_again_pwd, "field 'userAgainPwdEt'");
    view = finder.findRequiredView(source, R.id.choose_skill, "field 'chooseSkill'");
    target.chooseSkill = finder.castView(view, R.id.choose_skill, "field 'chooseSkill'");
    view = finder.findRequiredView(source, R.id.skill_grid, "field 'skillGv'");
    target.skillGv = finder.castView(view, R.id.skill_grid, "field 'skillGv'");
    view = finder.findRequiredView(source, R.id.skill, "field 'skill'");
    target.skill = finder.castView(view, R.id.skill, "field 'skill'");
    view = finder.findRequiredView(source, R.id.check, "field 'checkCb'");
    target.checkCb = finder.castView(view, R.id.check, "field 'checkCb'");
    view = finder.findRequiredView(source, R.id.agreement, "field 'agreementTv'");
    target.agreementTv = finder.castView(view, R.id.agreement, "field 'agreementTv'");
    view = finder.findRequiredView(source, R.id.register_btn, "field 'registerBtn'");
    target.registerBtn = finder.castView(view, R.id.register_btn, "field 'registerBtn'");
    view = finder.findRequiredView(source, R.id.login_user_city, "field 'loginUserCity'");
    // All fifteen fields are set before the unbinder is returned, so a failed lookup part way
    // leaves the earlier fields set and returns no unbinder.
    target.loginUserCity = finder.castView(view, R.id.login_user_city, "field 'loginUserCity'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound target only until unbind, so the activity is no longer reachable from here
   * afterwards.
   */
  protected static class InnerUnbinder<T extends RegisterActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target marks bindings that were already cleared, so a second unbind throws instead
      // of passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the fields bind set; a field added to bind must be added here too, or it
     * keeps its view after unbind.
     */
    protected void unbind(T target) {
      target.titleBack = null;
      target.titleName = null;
      target.userNameEt = null;
      target.userPhoneEt = null;
      target.verificationTv = null;
      target.userCodeEt = null;
      target.userPwdEt = null;
      target.userAgainPwdEt = null;
      target.chooseSkill = null;
      target.skillGv = null;
      target.skill = null;
      target.checkCb = null;
      target.agreementTv = null;
      target.registerBtn = null;
      target.loginUserCity = null;
    }
  }
}
