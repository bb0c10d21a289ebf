package com.valnonor.sdk.ui;

import androidx.fragment.app.FragmentActivity;

/** The SDK's screens, with androidx fragments for their dialogs. */
public class BaseActivity extends FragmentActivity {
}
