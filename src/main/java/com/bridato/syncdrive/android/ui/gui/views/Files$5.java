package com.bridato.syncdrive.android.ui.gui.views;

import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;

class Files$5 implements Runnable {
    final Files files;

    Files$5(Files files) {
        super();
        this.files = files;
    }

    @Override
    public void run() {
        // Formats the first string resource into the second and shows the result as a short toast.
        String name = files.pagingActivity.getActivity().getString(R.string.ax);
        String message = String.format(files.pagingActivity.getActivity().getString(R.string.po), name);
        files.toastFactory.makeText(message, Toast.LENGTH_SHORT).show();
    }
}
