/*
 * A two-state (on/off) preference that binds its value to a loading switch inside a list row and
 * keeps the stored boolean, the switch and the accessibility output in step. Binding runs
 * initSwitchButton and then bindSwitchButton, which routes the switch's callbacks into
 * performCheckedChanged. That method either applies the value through applyChecked or, in
 * item-click mode, asks the change listener and reverts with setCheckedAlways if the listener
 * refuses. Item-click mode (tempItemClick) is on when the row itself is clickable or an
 * accessibility service is running, and refreshAccessState recomputes it when the secure
 * accessibility setting changes. resetNotWaitChange sets the switch's wait behaviour from a wait
 * type read as a tag on a placeholder view.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.components.switches.AccessibilityUtils;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;

public abstract class TwoStatePreference extends Preference {
    /**
     * Records that a value has been applied at least once, so the first setChecked persists even
     * when the value equals the default field value false.
     */
    private boolean checkedSet;
    private ContentObserver accessibilityObserver;
    protected CharSequence statusOnText;
    protected CharSequence statusOffText;
    private boolean invertChecked;
    protected boolean checked;
    private CharSequence summaryOn;
    private CharSequence summaryOff;
    private StringBuilder contentDescription;
    private VMoveBoolButton moveBoolButton;
    protected VLoadingMoveBoolButton switchButton;
    private View placeholderView;
    private View settingTarget;
    private View.OnAttachStateChangeListener settingListener;
    /**
     * The latest value the switch reported. It can run ahead of checked while a debounced or
     * waiting change is still pending.
     */
    protected boolean tempChecked;
    protected boolean checkable = true;
    protected boolean waitEnabled = true;
    /**
     * Cached wait type. It stays -1 until getWaitType finds an Integer tag, and onClick compares
     * this raw field rather than calling getWaitType.
     */
    private int waitType = -1;
    /**
     * True when the row click or an accessibility service drives toggling instead of the switch
     * alone. It is recomputed by refreshAccessState.
     */
    protected boolean tempItemClick;
    // Delivers the debounced checked change while frequent refresh is on.
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            // Message 1024 is the only one scheduled, from onPerformClickCheckedChanged. It reads
            // tempChecked when it fires, so only the final state of a burst of taps is applied.
            if (msg.what == 1024) {
                TwoStatePreference twoStatePreference = TwoStatePreference.this;
                twoStatePreference.performCheckedChanged(twoStatePreference.switchButton, TwoStatePreference.this.tempChecked);
            }
        }
    };

	public TwoStatePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		// Never placed in a layout; it only serves as the holder for the wait-type and
		// wait-listener tags.
		placeholderView = new View(context);
		// These two texts are used both for spoken announcements and for the row's state
		// description, so both must resolve before any binding.
		statusOnText = VResUtils.getString(context, VGlobalThemeUtils.getGlobalIdentifier(prefContext, "accessibility_shortcut_menu_item_status_on", "string", "android"));
		statusOffText = VResUtils.getString(context, VGlobalThemeUtils.getGlobalIdentifier(prefContext, "accessibility_shortcut_menu_item_status_off", "string", "android"));
		accessibilityObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange, Uri uri, int userId) {
				if (VLogUtils.sIsDebugOn) {
					VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", getTitle() + " ContentObserver onChange ");
				}
				if (listContent != null) {
					// The 200 ms delay lets the accessibility setting settle before item-click
					// mode and row styling are recomputed. If no row has been bound yet, the
					// change is ignored.
					listContent.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshAccessState();
						}
					}, 200L);
				}
			}
		};
	}

	public TwoStatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public TwoStatePreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Called directly by the switch's onCheckedChanged, or by the debounce handler when frequent
	 * refresh is on. It announces the new state first, so users hear it even if the change
	 * listener later rejects it.
	 */
	private void performCheckedChanged(View buttonView, boolean isChecked) {
		VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "onPerformCheckedChanged isChecked=" + isChecked);
		if (isChecked) {
			buttonView.announceForAccessibility(statusOnText);
		} else {
			buttonView.announceForAccessibility(statusOffText);
		}
		// When the switch alone drives changes, applyChecked handles acceptance and revert. In
		// item-click mode the listener is consulted here instead. A refusal forces the opposite
		// value back through setCheckedAlways, so the stored value and the switch agree again.
		if (!tempItemClick) {
			applyChecked(isChecked);
			resetNotWaitChange(isChecked);
		} else {
			if (VLogUtils.sIsDebugOn) {
				VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "onCheckedChanged callChangeListener");
			}
			if (!callChangeListener(isChecked)) {
				setCheckedAlways(!isChecked);
			} else {
				setCheckedAlways(isChecked);
				resetNotWaitChange(isChecked);
			}
		}
	}

	/**
	 * Unlike setChecked, it always writes and persists the value even when it is unchanged, which
	 * lets a rejected toggle be pushed back onto the switch. Dependents are refreshed through a
	 * full notifyChanged outside item-click-with-accessibility mode, or when there is no switch.
	 * Otherwise the switch itself is set so it can animate.
	 */
	private void setCheckedAlways(boolean checked) {
		if (VLogUtils.sIsDebugOn) {
			VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "setCheckedAlways checked=" + checked + ",mChecked=" + this.checked);
		}
		boolean changed = this.checked != checked;
		this.checked = checked;
		tempChecked = checked;
		checkedSet = true;
		persistBoolean(checked);
		if ((!tempItemClick && !AccessibilityUtils.readAccessibilityServicesStatus(prefContext)) || (changed && switchButton == null)) {
			if (VLogUtils.sIsDebugOn) {
				VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "setCheckedAlways notifyChanged");
			}
			notifyDependencyChange(shouldDisableDependents());
			notifyChanged();
		} else if (tempItemClick && AccessibilityUtils.readAccessibilityServicesStatus(prefContext) && switchButton != null) {
			if (VLogUtils.sIsDebugOn) {
				VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "setCheckedAlways VLoadingMoveBoolButton Anim");
			}
			notifyDependencyChange(this.shouldDisableDependents());
			switchButton.setChecked(checked);
			resetNotWaitChange(checked);
		}
	}

    @Override // androidx.preference.Preference
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing XML default reads as false.
        return Boolean.valueOf(a.getBoolean(index, false));
    }

	public Object getWaitListener() {
		VViewUtils.getTag(placeholderView, R.id.torviria_switch_waitlistener_rom14);
		if (VLogUtils.sIsDebugOn) {
			VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "getWaitListener mOnWaitListener=" + null);
		}
		return null;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(info);
		// Only for ROM version 12.0 and later with accessibility enabled. The StringBuilder is
		// reused across calls and cleared at the end, so the text is rebuilt from the current
		// title and summary each time.
		if (accessibilityEnabled && VRomVersionUtils.getCurrentRomVersion() >= 12.0f) {
			info.u0(isChecked() ? statusOnText : statusOffText);
			if (contentDescription == null) {
				contentDescription = new StringBuilder();
			}
			contentDescription.append(getTitle());
			CharSequence summaryContent = summary;
			if (!TextUtils.isEmpty(summaryContent)) {
				contentDescription.append(".").append(summaryContent);
			}
			info.Y(contentDescription.toString());
			info.U(Switch.class.getName());
			info.S(true);
			contentDescription.setLength(0);
		}
	}

    public int getWaitType() {
        // The tag wins over the cached field when it is an Integer. Otherwise the last known value
        // is returned, which starts at -1.
        Object tag = VViewUtils.getTag(placeholderView, R.id.torviria_switch_waittype_rom14);
        if (tag instanceof Integer) {
            this.waitType = (Integer) tag;
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", getTitle() + " getWaitType mWaitType=" + this.waitType);
            }
        }
        return this.waitType;
    }

    protected void initSwitchButton(View target) {
        // Runs before listContent is reassigned, so at this point it styles the previously bound
        // row, if there is one.
        refreshAccessState();
		listContent = (VListContent) target;
		// Watches the secure enabled-accessibility-services setting, so item-click mode follows
		// accessibility services being turned on or off while the row is shown.
		observeSetting(listContent, accessibilityObserver, "enabled_accessibility_services");
		listContent.setOnClickListener(clickListener);
        if (iconSize != -1) {
            listContent.setIconSize(iconSize);
        }
        listContent.setIcon(hasIcon ? getIcon() : null);
        if (hasIcon && (getIcon() == null)) {
            if (iconSize != -1) {
                listContent.getIconView().setVisibility(isIconSpaceReserved() ? View.INVISIBLE : View.GONE);
            }
        }
        listContent.setTitle(getTitle());
        // A disabled row gets widget type 3. bindSwitchButton then returns early, so a disabled
        // row never gets switch callbacks wired.
        if (!isEnabled()) {
            listContent.setWidgetType(3);
        }
        listContent.setBadgeVisible(badgeVisible);
		if (tempItemClick) {
			applyItemStyle(listContent, true);
			// The flat background is applied only with the global theme and when getGroupType()
			// returns -1.
			if (VGlobalThemeUtils.isApplyGlobalTheme(prefContext) && getGroupType() == -1) {
				listContent.setBackground(VResUtils.getDrawable(prefContext, VGlobalThemeUtils.getGlobalIdentifier(prefContext, com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_background_rom13_5, true, "vigour_preference_unround_light", "drawable", "vivo")));
			}
		}
		// Must run before bindSwitchButton, which reads the switch view the row has just prepared.
		bindPreferenceView(target, isItemSelectable());
		VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "initSwitchButtonRom14");
		bindSwitchButton((VListContent) target);
	}

	@Override
	public void onDetached() {
		// Unregisters the setting observer so a detached preference no longer reacts to
		// accessibility changes.
		if (listContent != null) {
			listContent.getContext().getContentResolver().unregisterContentObserver(accessibilityObserver);
		}
		super.onDetached();
	}

	@Override
	protected void onViewRecycled() {
		super.onViewRecycled();
		if (switchButton != null) {
			switchButton.release();
		}
	}

	protected void bindSwitchButton(VListContent holder) {
		boolean enabled = isEnabled();
		if (!enabled) {
			VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "SwitchButton Custom");
			return;
		}
		VLoadingMoveBoolButton loadingMoveBoolButton = (VLoadingMoveBoolButton) holder.getSwitchView();
		loadingMoveBoolButton.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.ComptCheckedChangedListener() {
			@Override
			public void onCheckedChanged(View buttonView, boolean isChecked) {
			
			}
		});
		loadingMoveBoolButton.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
			@Override
			public void onCheckedChanged(VMoveBoolButton button, boolean isChecked) {
			
			}
		});
		switchButton = loadingMoveBoolButton;
		if (accessibilityEnabled) {
			// With accessibility on, the row reports itself as one checkable Switch node. Its
			// description is title and summary joined by a dot, for example "Bluetooth.Visible".
			// The inner button is removed from focus and from the accessibility tree so it is not
			// read twice.
			holder.setAccessibilityDelegate(new View.AccessibilityDelegate() {
				@Override
				public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
					super.onInitializeAccessibilityNodeInfo(host, info);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						info.setStateDescription(isChecked() ? statusOnText : statusOffText);
					}
					if (contentDescription == null) {
						contentDescription = new StringBuilder();
					}
					contentDescription.append(getTitle());
					CharSequence summaryContent = summary;
					if (!TextUtils.isEmpty(summaryContent)) {
						contentDescription.append(".").append(summaryContent);
					}
					info.setContentDescription(contentDescription.toString());
					info.setClassName(Switch.class.getName());
					info.setCheckable(true);
					contentDescription.setLength(0);
				}
			});
			switchButton.setFocusable(false);
			switchButton.setFocusableInTouchMode(false);
			switchButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		moveBoolButton = loadingMoveBoolButton.getMoveBoolButton();
		switchButton.setFollowSystemColor(VThemeIconUtils.getFollowSystemColor());
		// Both branches reset waitEnabled and configure checked callbacks, waiting and the wait
		// listener. resetNotWaitChange repeats the same configuration on every later change.
		if (getWaitListener() != null && switchButton != null) {
			switchButton.setCheckedCallBack(true);
			switchButton.setNotWait(false);
			switchButton.setOnWaitListener(getWaitListener());
			waitEnabled = false;
			resetNotWaitChange(isChecked());
		} else if (switchButton != null) {
			switchButton.setCheckedCallBack(false);
			switchButton.setNotWait(true);
			switchButton.setOnWaitListener(null);
			waitEnabled = false;
		}
		switchButton.setCallbackType(1);
		VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", getTitle() + ":" + "initSwitchButtonRom14" + " isChecked()=" + isChecked() + ",mVLoadingMoveBoolButton.isChecked()=" + switchButton.isChecked() + ",mTempChecked=" + tempChecked);
		// A recycled switch may still show a previous row's state. When it differs from
		// tempChecked, it is set straight to the stored value.
		if (tempChecked != switchButton.isChecked()) {
			switchButton.setCheckedDirectly(isChecked());
		}
		loadingMoveBoolButton.refreshState();

		// Replaces the listener set above. The first callback only records the value, and with
		// frequent refresh it restarts a 250 ms timer on each tap. For example, three taps 100 ms
		// apart produce one performCheckedChanged call about 250 ms after the last tap.
		loadingMoveBoolButton.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.ComptCheckedChangedListener() {
			@Override
			public void onPerformClickCheckedChanged(boolean isChecked) {
				VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", getTitle() + " " + "onPerformClickCheckedChanged" + " isChecked=" + isChecked + ",mFrequentRefresh=" + frequentRefresh);
				tempChecked = isChecked;
				if (frequentRefresh) {
					refreshHandler.removeCallbacksAndMessages(null);
					refreshHandler.sendEmptyMessageDelayed(1024, 250);
				}
			}

			@Override
			public void onCheckedChanged(View buttonView, boolean isChecked) {
				// With frequent refresh on, the debounce handler is the only path that applies
				// changes, so the direct callback is ignored to avoid applying the value twice.
				if (frequentRefresh) {
					return;
				}
				VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "onCheckedChanged isChecked=" + isChecked + ",isChecked()=" + isChecked() + ",mTempItemClick=" + tempItemClick);
				performCheckedChanged(buttonView, isChecked);
			}
		});
    }

    @Override // androidx.preference.Preference
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState is unpacked; any other state, including null, goes to the
        // superclass unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setChecked(myState.checked);
    }

    public boolean isChecked() {
        return this.checked;
    }

    @Override // androidx.preference.Preference
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A persisting preference reloads its value from storage, so only the superclass state is
        // saved. Otherwise the current value is wrapped in a SavedState.
        if (shouldPersist()) {
            return superState;
        }
        SavedState myState = new SavedState(superState);
        myState.checked = isChecked();
        return myState;
    }

	@Override
	protected void onSetInitialValue(Object defaultValue) {
		// A null default falls back to false before the persisted value is read.
		setChecked(getPersistedBoolean(defaultValue == null ? Boolean.FALSE : (Boolean) defaultValue));
	}
	
	public void applyChecked(boolean isChecked) {
		// If the listener refuses, the switch is flipped back to the old value directly, without
		// changing the stored value.
		if (callChangeListener(isChecked)) {
			setChecked(isChecked);
		} else {
			switchButton.setCheckedDirectly(!isChecked);
		}
		super.onAttached();
	}

	public void refreshAccessState() {
		// Item-click mode is on if the row was configured as clickable or any accessibility
		// service is running. The row is restyled to match whenever a row is bound.
		tempItemClick = itemClicked || AccessibilityUtils.readAccessibilityServicesStatus(prefContext);
		if (VLogUtils.sIsDebugOn) {
			VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", getTitle() + "," + "refreshAccessState" + " mTempItemClick=" + tempItemClick + ",mIsItemClick=" + itemClicked + ",readAccessibilityServicesStatus=" + AccessibilityUtils.readAccessibilityServicesStatus(prefContext));
		}
		if (!tempItemClick && listContent != null) {
			applyItemStyle(listContent, false);
		}
		if (tempItemClick && listContent != null) {
			applyItemStyle(listContent, true);
			if (VGlobalThemeUtils.isApplyGlobalTheme(prefContext) && getGroupType() == -1) {
				listContent.setBackground(VResUtils.getDrawable(prefContext, VGlobalThemeUtils.getGlobalIdentifier(prefContext, com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_background_rom13_5, true, "vigour_preference_unround_light", "drawable", "vivo")));
			}
		}
	}

	@Override
	public void onAttached() {
		refreshAccessState();
		// When the switch handles changes itself, the superclass attach step is skipped.
		if (switchButton != null && !tempItemClick) {
			return;
		}
		super.onAttached();
	}

	public void observeSetting(View target, ContentObserver observer, final String key) {
		if (target == null || observer == null || VStringUtils.isEmpty(key)) {
			return;
		}
		// Registering the same target twice is a no-op. A different target first loses the
		// listener registered on the old one, so only one row observes at a time.
		if (settingTarget == target && settingListener != null) {
			return;
		}
		if (settingTarget != null && settingListener != null) {
			settingTarget.removeOnAttachStateChangeListener(settingListener);
		}
		settingTarget = target;
		settingListener = new View.OnAttachStateChangeListener() {
			private Uri settingUri;
			private boolean attached;

			@Override
			public void onViewAttachedToWindow(View v) {
				// The observer is registered only while the row is attached to a window. Calling
				// onChange right after registering brings the state up to date with the current
				// setting.
				this.settingUri = Settings.Secure.getUriFor(key);
				if (settingUri == null) return;
				if (VLogUtils.sIsDebugOn) {
					VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", getTitle() + " onViewAttachedToWindow");
				}
				target.getContext().getContentResolver().registerContentObserver(settingUri, false, observer);
				attached = true;
				observer.onChange(false);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (!attached) return;
				if (VLogUtils.sIsDebugOn) {
					VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", getTitle() + " onViewDetachedFromWindow");
				}
				target.getContext().getContentResolver().unregisterContentObserver(observer);
				this.settingUri = null;
			}
		};
		target.addOnAttachStateChangeListener(settingListener);
	}

    /**
     * First applies the callback and listener setup, then lets the wait type decide whether the
     * switch waits. With type 0, notWait is set to !isChecked, so turning on waits. Type 1 is the
     * reverse. Type 2 always waits. Any other value, including -1, never waits. Example: type 1
     * with isChecked false sets notWait to false, so the switch waits.
     */
    public void resetNotWaitChange(boolean isChecked) {
        if (getWaitListener() != null && switchButton != null) {
            switchButton.setCheckedCallBack(true);//需允许触发回调
            switchButton.setNotWait(false);
            switchButton.setOnWaitListener(getWaitListener());
        } else if (switchButton != null) {
            switchButton.setCheckedCallBack(false);//需禁止触发回调
            switchButton.setNotWait(true);
            switchButton.setOnWaitListener(null);
        }
        VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "resetNotWaitChange isChecked=" + isChecked + ",mWaitType=" + waitType + ",mVLoadingMoveBoolButton=" + switchButton);
        int waittype = getWaitType();
        if (waittype != 0) {
            if (waittype != 1) {
                if (waittype != 2) {
                    if (switchButton != null) {
                        switchButton.setNotWait(true);
                    }
                } else {
                    switchButton.setNotWait(false);
                }
            } else if (switchButton != null) {
                switchButton.setNotWait(isChecked);
            }
        } else if (switchButton != null) {
            switchButton.setNotWait(!isChecked);
        }
    }

    public void setChecked(boolean checked) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "setChecked checked=" + checked + ",mChecked=" + this.checked);
        }
        boolean changed = this.checked != checked;
        // Acts only on a real change, or on the very first call. In that first-call case with no
        // change, the value is only persisted and nothing is notified.
        if (changed || !this.checkedSet) {
            this.checked = checked;
            tempChecked = checked;
            this.checkedSet = true;
            persistBoolean(checked);
            // Without accessibility services, or before a switch exists, dependents and the bound
            // view are refreshed through notifyChanged. With both present, the switch is set
            // directly and its wait state reset.
            if ((changed && !AccessibilityUtils.readAccessibilityServicesStatus(prefContext)) || (changed && switchButton == null)) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "setChecked notifyChanged");
                }
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            } else if (changed && AccessibilityUtils.readAccessibilityServicesStatus(prefContext) && switchButton != null) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "setChecked VLoadingMoveBoolButton Anim");
                }
                switchButton.setChecked(checked);
                resetNotWaitChange(checked);
            } else if (changed) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "setChecked");
                }
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    public void setInvertChecked(boolean invertChecked) {
        this.invertChecked = invertChecked;
    }

    public void setSummaryOff(CharSequence summary) {
        this.summaryOff = summary;
        // Only a summary that is currently visible triggers a rebind. Setting the other state's
        // text waits for the next change.
        if (!isChecked()) {
            notifyChanged();
        }
    }

    public void setSummaryOn(CharSequence summary) {
        this.summaryOn = summary;
        if (isChecked()) {
            notifyChanged();
        }
    }

    protected void bindSummaryView(View view) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView summaryView = (TextView) view;
        // The state-specific summary takes priority, then the general summary. If both are empty
        // the view is hidden: 8 is GONE and 0 is VISIBLE. Visibility is written only when it
        // actually changes.
        boolean useDefaultSummary = true;
        if (this.checked && !TextUtils.isEmpty(this.summaryOn)) {
            summaryView.setText(this.summaryOn);
            useDefaultSummary = false;
        } else if (!this.checked && !TextUtils.isEmpty(this.summaryOff)) {
            summaryView.setText(this.summaryOff);
            useDefaultSummary = false;
        }
        if (useDefaultSummary) {
            CharSequence summary = getSummary();
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                useDefaultSummary = false;
            }
        }
        int newVisibility = 8;
        if (!useDefaultSummary) {
            newVisibility = 0;
        }
        if (newVisibility != summaryView.getVisibility()) {
            summaryView.setVisibility(newVisibility);
        }
    }

    protected void bindSummary(PreferenceViewHolder holder) {
        View view = holder.findViewById(16908304);
        bindSummaryView(view);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, defStyleRes);
		// Sets a static flag on the switch class, so it affects every switch of that class, not
		// just this preference.
		VLoadingMoveBoolButton.setCompatible(true);
		waitEnabled = true;
    }

    @Override
    public boolean shouldDisableDependents() {
        boolean shouldDisable;
        // Dependents are disabled when the preference is off, or when it is on if invertChecked is
        // set. Example: invertChecked false and checked false gives true. A true result from the
        // superclass also disables them.
        boolean shouldDisable2 = this.invertChecked;
        if (shouldDisable2) {
            shouldDisable = this.checked;
        } else {
            shouldDisable = !this.checked;
        }
        return shouldDisable || super.shouldDisableDependents();
    }

	@Override
	protected void onClick() {
		super.onClick();
		if (VLogUtils.sIsDebugOn) {
			VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", getTitle() + "," + "onClick" + " mTempItemClick=" + tempItemClick + ",mVLoadingMoveBoolButton=" + switchButton);
		}
		// Row clicks only toggle in item-click mode; otherwise the switch handles its own touches.
		if (!tempItemClick) {
			return;
		}
		boolean isChecked = isChecked();
		boolean isNotChecked = !isChecked;
		if (switchButton != null && switchButton.getMoveBoolButton() != null) {
			// Clicking the inner button goes through its callbacks. When no wait type is cached
			// (-1), the fields are flipped at once so isChecked() already reflects the click
			// below.
			switchButton.getMoveBoolButton().performClick();
			if (waitType == -1) {
				checked = isNotChecked;
				tempChecked = isNotChecked;
			}
		} else {
			// Without a switch, the listener decides and setChecked applies the inverted value.
			if (callChangeListener(isNotChecked)) {
				setChecked(isNotChecked);
			}
		}

		// Keeps a platform Switch in the alternate item view showing the value after the click.
		if (googleItemView != null) {
			View switchWidget = googleItemView.findViewById(android.R.id.switch_widget);
			if (switchWidget instanceof Switch) {
				VLogUtils.d("vandroidxpreference_5.0.2.1_VTwoStatePreference", "mGoogleItemView view sync");
				Switch s = (Switch) switchWidget;
				s.setChecked(isChecked());
			}
		}
	}
	
    public CharSequence getSummaryOff() {
        return this.summaryOff;
    }

	@Override
	public void onRemoved() {
		if (listContent != null) {
			listContent.getContext().getContentResolver().unregisterContentObserver(accessibilityObserver);
		}
		super.onRemoved();
	}

    public CharSequence getSummaryOn() {
        return this.summaryOn;
    }

    /**
     * Carries the checked value for preferences that do not persist. It is written as 1 or 0 after
     * the superclass fields and read back in the same order.
     */
    static class SavedState extends Preference.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override // android.os.Parcelable.Creator
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override // android.os.Parcelable.Creator
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        boolean checked;

        SavedState(Parcel source) {
            super(source);
            this.checked = source.readInt() == 1;
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override // androidx.preference.Preference.BaseSavedState, android.os.Parcelable
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.checked ? 1 : 0);
        }
    }
}
