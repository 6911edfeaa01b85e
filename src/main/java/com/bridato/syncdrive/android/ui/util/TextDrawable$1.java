package com.bridato.syncdrive.android.ui.util;
