/*
 * Empty subclass of BaseFragment2 that the profile-page fragment below extends.
 */
package app.mine.profile;

import app.analytics3.BaseFragment2;

public class BaseMineFragment extends BaseFragment2 {
}
