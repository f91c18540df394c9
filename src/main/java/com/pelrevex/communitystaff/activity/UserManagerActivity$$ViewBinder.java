/*
 * Wires UserManagerActivity's layout views into its fields at bind time and clears them again on
 * unbind. bind looks up each view id in source through the Finder and casts it into the matching
 * target field. For clickable rows it also attaches a debouncing listener that forwards to
 * target.onClick. Each view that gets a listener is also stored on the InnerUnbinder, so unbind
 * can detach the listener even though the target field is being nulled. The unbinder is therefore
 * created before any lookup and returned at the end.
 */
package com.pelrevex.communitystaff.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelrevex.communitystaff.R;

public class UserManagerActivity$$ViewBinder<T extends UserManagerActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first so each view that gets a listener can be recorded on it as the lookups
    // proceed.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title_back, "field 'titleBack' and method 'onClick'");
    target.titleBack = finder.castView(view, R.id.title_back, "field 'titleBack'");
    unbinder.titleBackView = view;
    // Every listener forwards to the same target.onClick, which then branches on the view id. The
    // debouncing base class drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.head, "field 'head'");
    target.head = finder.castView(view, R.id.head, "field 'head'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.user_phone, "field 'userPhone'");
    target.userPhone = finder.castView(view, R.id.user_phone, "field 'userPhone'");
    view = finder.findRequiredView(source, R.id.user_title_layout, "field 'userTitleLayout' and method 'onClick'");
    target.userTitleLayout = finder.castView(view, R.id.user_title_layout, "field 'userTitleLayout'");
    unbinder.userTitleLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sex, "field 'sex'");
    target.sex = finder.castView(view, R.id.sex, "field 'sex'");
    view = finder.findRequiredView(source, R.id.set_sex, "field 'setSex' and method 'onClick'");
    target.setSex = finder.castView(view, R.id.set_sex, "field 'setSex'");
    unbinder.setSexView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.identity_status, "field 'identityStatus'");
    target.identityStatus = finder.castView(view, R.id.identity_status, "field 'identityStatus'");
    view = finder.findRequiredView(source, R.id.set_identity, "field 'setIdentity' and method 'onClick'");
    target.setIdentity = finder.castView(view, R.id.set_identity, "field 'setIdentity'");
    unbinder.setIdentityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bank_status, "field 'bankStatus'");
    target.bankStatus = finder.castView(view, R.id.bank_status, "field 'bankStatus'");
    view = finder.findRequiredView(source, R.id.set_bank, "field 'setBank' and method 'onClick'");
    target.setBank = finder.castView(view, R.id.set_bank, "field 'setBank'");
    unbinder.setBankView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.skill_count, "field 'skillCount'");
    target.skillCount = finder.castView(view, R.id.skill_count, "field 'skillCount'");
    view = finder.findRequiredView(source, R.id.update_skill, "field 'updateSkill' and method 'onClick'");
    target.updateSkill = finder.castView(view, R.id.update_skill, "field 'updateSkill'");
    unbinder.updateSkillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.update_pwd, "field 'updatePwd' and method 'onClick'");
    target.updatePwd = finder.castView(view, R.id.update_pwd, "field 'updatePwd'");
    unbinder.updatePwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.progress_wheel, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress_wheel, "field 'progress'");
    view = finder.findRequiredView(source, R.id.skill_type, "field 'skillType'");
    target.skillType = finder.castView(view, R.id.skill_type, "field 'skillType'");
    // update_intro is bound only for its click handler. The activity has no field for it, so only
    // the unbinder keeps the view, and only to clear its listener later.
    view = finder.findRequiredView(source, R.id.update_intro, "method 'onClick'");
    unbinder.updateIntroView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected factory; a subclass binder can override it to return its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target plus every view that received a click listener. Views without listeners need
   * no reference here, because unbinding only nulls them on the target.
   */
  protected static class InnerUnbinder<T extends UserManagerActivity> implements Unbinder {
    private T target;

    View titleBackView;

    View userTitleLayoutView;

    View setSexView;

    View setIdentityView;

    View setBankView;

    View updateSkillView;

    View updatePwdView;

    View updateIntroView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind works once. target is cleared after the first call, so a second call throws instead
      // of touching a target whose fields are already null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are cleared through the stored views because target fields such as titleBack are
     * nulled in this same pass. An overriding method receives the target before it is cleared.
     */
    protected void unbind(T target) {
      titleBackView.setOnClickListener(null);
      target.titleBack = null;
      target.titleName = null;
      target.head = null;
      target.userName = null;
      target.userPhone = null;
      userTitleLayoutView.setOnClickListener(null);
      target.userTitleLayout = null;
      target.sex = null;
      setSexView.setOnClickListener(null);
      target.setSex = null;
      target.identityStatus = null;
      setIdentityView.setOnClickListener(null);
      target.setIdentity = null;
      target.bankStatus = null;
      setBankView.setOnClickListener(null);
      target.setBank = null;
      target.skillCount = null;
      updateSkillView.setOnClickListener(null);
      target.updateSkill = null;
      updatePwdView.setOnClickListener(null);
      target.updatePwd = null;
      target.progress = null;
      target.skillType = null;
      updateIntroView.setOnClickListener(null);
    }
  }
}
