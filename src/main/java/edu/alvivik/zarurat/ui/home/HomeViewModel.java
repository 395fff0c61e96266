/*
 * Empty ViewModel that holds no state for the home package.
 */
package edu.alvivik.zarurat.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
