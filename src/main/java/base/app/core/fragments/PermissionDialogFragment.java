/*
 * A dialog explaining why storage access is needed. When its allow button is tapped, it closes and
 * calls requestWritePermission on the hosting activity with the "permissions_request_code"
 * argument. The activity must implement Callback, and the argument should be set when the dialog
 * is created.
 */
package base.app.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.galvivik.netNew.R;

/** Tells why storage access is needed; its button asks for it again with "permissions_request_code". */
public class PermissionDialogFragment extends DialogFragment {
    public interface Callback {
        void requestWritePermission(int requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_permission, container, false);
        view.findViewById(R.id.button_permission_allow).setOnClickListener(v -> {
            // Activity and code are both read before dismiss(), while the dialog is still
            // attached.
            Callback callback = (Callback) requireActivity();
            int requestCode = requireArguments().getInt("permissions_request_code");
            dismiss();
            callback.requestWritePermission(requestCode);
        });
        return view;
    }
}
