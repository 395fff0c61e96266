/*
 * Empty ViewModel that holds no state for the cart package.
 */
package edu.alvivik.zarurat.ui.cart;

import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel {
}
