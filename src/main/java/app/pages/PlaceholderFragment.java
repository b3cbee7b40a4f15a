package app.pages;

import androidx.fragment.app.Fragment;

/**
 * Blank page that holds a pager position of the tablet mine screen whose entry opens a link
 * instead of a page (desktop, online and Max products), so the pager indexes match the menu.
 */
public class PlaceholderFragment extends Fragment {
}
