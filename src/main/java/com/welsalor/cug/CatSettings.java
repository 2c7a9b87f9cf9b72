/*
 * Manages a two-level list of categories: top-level groups and, inside a chosen group, their
 * subcategories, all read and written through DataDbAdapter. The value of currentGroup picks the
 * level. filldata queries that level and binds each row through a custom ViewBinder, and setData
 * updates the header to match. Row buttons and the context menu launch StDialog, IconsCat or Tags
 * for a result, and onActivityResult writes the outcome to the database before rebuilding the
 * header and the list. In order mode the colour and icon buttons turn into up and down arrows that
 * move a row and requery the cursor. The bottom buttons and the go-to rows open other screens and
 * finish this one.
 */
package com.welsalor.cug;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The navigation state lives in currentGroup, currentCat, xCategory and orderOn. The listeners set
 * these fields, and filldata, setData and onActivityResult read them. None of it is written to a
 * Bundle, so each run of onCreate starts again at the group list with order mode off.
 */
public class CatSettings extends ListActivity {
	/**
	 * Opened in onCreate before the first query and closed in onDestroy. Every read and write of
	 * categories goes through it, and fetchFieldsCategory leaves its results in the public fields
	 * CAT_Category and CAT_Subcat, which callers read right after the call.
	 */
	private DataDbAdapter mDbHelper;

	/**
	 * Request code for the password screen. It must differ from the codes 3 to 9 below, because
	 * onActivityResult tells the launches apart only by this value.
	 */
	private static final int ACTION_ENTER_PASSWORD = 1012;
	
	/**
	 * Holds both drop-down panels. callMenuTabs and callMenuOptions each show one inner box and
	 * hide the other. The back key, the alphabetic sort row and order mode hide the whole
	 * container.
	 */
	private View displayMenu;
	private View boxGotoMenu;
	private View boxOptionsMenu;
	private TextView tvGotoMenu;
	private TextView tvOptionsMenu;
	/**
	 * The two go-to rows are routed through callTabs by view id. rengAlpha and rengOrder run the
	 * sort and order-mode listeners.
	 */
	private View rengGo1;
	private View rengGo2;
	private View rengAlpha;
	private View rengOrder;
		
	/**
	 * Root view, measured in callTabs so the chart screen receives a width and height.
	 */
	private View layout;
	/**
	 * Assigned in onCreate before setData reads strings and drawables from it.
	 */
	private Resources res;
	/**
	 * Header title and group icon, both filled by setData. The icon is hidden at group level and
	 * shows the open group's icon inside a group.
	 */
	private TextView tvTitle;
	private ImageView icon;
	/**
	 * Bottom navigation buttons, all wired to the same callTabs listener in setViews.
	 */
	private ImageButton ib1;
	private ImageButton ib2;
	private ImageButton ib3;
	private ImageButton ib4;
	private ImageButton ib5;
	private ImageButton ib6;
	private ImageButton ib7;
	private ImageButton ib8;
	private ImageButton ib9;
	
	/**
	 * The add button. setData sets its label for the current level, and order mode hides it.
	 */
	private Button bOk;
	/**
	 * Visible only in order mode, and tapping it runs endOrder.
	 */
	private Button bEndOrder;
	
	/**
	 * Menu.FIRST is 1, so these context menu ids are 1 and 2. They are matched only in
	 * onContextItemSelected, so they only need to differ from each other, not from the request
	 * codes.
	 */
	private final int MENU_DELETE = Menu.FIRST;
    private final int MENU_EDIT = Menu.FIRST + 1;
   
    /**
     * Request codes for startActivityForResult. Each must stay distinct because onActivityResult
     * switches on them. TAGS has no case there, so returning from Tags only refreshes the screen.
     */
    private final int ADD_GROUP = 3;
	private final int ADD_CAT = 4;
	private final int EDIT_GROUP = 5;
	private final int EDIT_CAT = 6;
	private final int TAGS = 7;
	private final int CHANGE_ICON = 8;
	private final int CHANGE_COLOR = 9;
	
	/**
	 * The options button is hidden while order mode is on, so the only way out of that mode is the
	 * End order button.
	 */
	private ImageButton mMenuOptions;
	private ImageButton mMenuTabs;
	/**
	 * Open state of the two drop-downs, flipped on each tap of their buttons. The back key clears
	 * both before doing anything else.
	 */
	private boolean showMenuOptions = false;
	private boolean showMenuTabs = false;
    
	/**
	 * The database stores a position in this array, not the resource id (see CHANGE_ICON and
	 * getRes), so existing entries must keep their order and new icons can only be appended. Valid
	 * indices run from 0 to 1102, and anything else throws ArrayIndexOutOfBoundsException in
	 * getRes.
	 */
	public static final Integer[] CAT_ICONS = new Integer[] {
		R.drawable.cat_icon_0000, R.drawable.cat_icon_0001, R.drawable.cat_icon_0002, R.drawable.cat_icon_0003, R.drawable.cat_icon_0004,
        R.drawable.cat_icon_0005, R.drawable.cat_icon_0006, R.drawable.cat_icon_0007, R.drawable.cat_icon_0008, R.drawable.cat_icon_0009,
        R.drawable.cat_icon_0010, R.drawable.cat_icon_0011, R.drawable.cat_icon_0012, R.drawable.cat_icon_0013, R.drawable.cat_icon_0014,
        R.drawable.cat_icon_0015, R.drawable.cat_icon_0016, R.drawable.cat_icon_0017, R.drawable.cat_icon_0018, R.drawable.cat_icon_0019,
        R.drawable.cat_icon_0020, R.drawable.cat_icon_0021, R.drawable.cat_icon_0022, R.drawable.cat_icon_0023, R.drawable.cat_icon_0024,
        R.drawable.cat_icon_0025, R.drawable.cat_icon_0026, R.drawable.cat_icon_0027, R.drawable.cat_icon_0028, R.drawable.cat_icon_0029,
        R.drawable.cat_icon_0030, R.drawable.cat_icon_0031, R.drawable.cat_icon_0032, R.drawable.cat_icon_0033, R.drawable.cat_icon_0034,
        R.drawable.cat_icon_0035, R.drawable.cat_icon_0036, R.drawable.cat_icon_0037, R.drawable.cat_icon_0038, R.drawable.cat_icon_0039,
        R.drawable.cat_icon_0040, R.drawable.cat_icon_0041, R.drawable.cat_icon_0042, R.drawable.cat_icon_0043, R.drawable.cat_icon_0044,
        R.drawable.cat_icon_0045, R.drawable.cat_icon_0046, R.drawable.cat_icon_0047, R.drawable.cat_icon_0048, R.drawable.cat_icon_0049,
        R.drawable.cat_icon_0050, R.drawable.cat_icon_0051, R.drawable.cat_icon_0052, R.drawable.cat_icon_0053, R.drawable.cat_icon_0054,
        R.drawable.cat_icon_0055, R.drawable.cat_icon_0056, R.drawable.cat_icon_0057, R.drawable.cat_icon_0058, R.drawable.cat_icon_0059,
        R.drawable.cat_icon_0060, R.drawable.cat_icon_0061, R.drawable.cat_icon_0062, R.drawable.cat_icon_0063, R.drawable.cat_icon_0064,
        R.drawable.cat_icon_0065, R.drawable.cat_icon_0066, R.drawable.cat_icon_0067, R.drawable.cat_icon_0068, R.drawable.cat_icon_0069,
        R.drawable.cat_icon_0070, R.drawable.cat_icon_0071, R.drawable.cat_icon_0072, R.drawable.cat_icon_0073, R.drawable.cat_icon_0074,
        R.drawable.cat_icon_0075, R.drawable.cat_icon_0076, R.drawable.cat_icon_0077, R.drawable.cat_icon_0078, R.drawable.cat_icon_0079,
        R.drawable.cat_icon_0080, R.drawable.cat_icon_0081, R.drawable.cat_icon_0082, R.drawable.cat_icon_0083, R.drawable.cat_icon_0084,
        R.drawable.cat_icon_0085, R.drawable.cat_icon_0086, R.drawable.cat_icon_0087, R.drawable.cat_icon_0088, R.drawable.cat_icon_0089,
        R.drawable.cat_icon_0090, R.drawable.cat_icon_0091, R.drawable.cat_icon_0092, R.drawable.cat_icon_0093, R.drawable.cat_icon_0094,
        R.drawable.cat_icon_0095, R.drawable.cat_icon_0096, R.drawable.cat_icon_0097, R.drawable.cat_icon_0098, R.drawable.cat_icon_0099,
        R.drawable.cat_icon_0100, R.drawable.cat_icon_0101, R.drawable.cat_icon_0102, R.drawable.cat_icon_0103, R.drawable.cat_icon_0104,
        R.drawable.cat_icon_0105, R.drawable.cat_icon_0106, R.drawable.cat_icon_0107, R.drawable.cat_icon_0108, R.drawable.cat_icon_0109,
        R.drawable.cat_icon_0110, R.drawable.cat_icon_0111, R.drawable.cat_icon_0112, R.drawable.cat_icon_0113, R.drawable.cat_icon_0114,
        R.drawable.cat_icon_0115, R.drawable.cat_icon_0116, R.drawable.cat_icon_0117, R.drawable.cat_icon_0118, R.drawable.cat_icon_0119,
        R.drawable.cat_icon_0120, R.drawable.cat_icon_0121, R.drawable.cat_icon_0122, R.drawable.cat_icon_0123, R.drawable.cat_icon_0124,
        R.drawable.cat_icon_0125, R.drawable.cat_icon_0126, R.drawable.cat_icon_0127, R.drawable.cat_icon_0128, R.drawable.cat_icon_0129,
        R.drawable.cat_icon_0130, R.drawable.cat_icon_0131, R.drawable.cat_icon_0132, R.drawable.cat_icon_0133, R.drawable.cat_icon_0134,
        R.drawable.cat_icon_0135, R.drawable.cat_icon_0136, R.drawable.cat_icon_0137, R.drawable.cat_icon_0138, R.drawable.cat_icon_0139,
        R.drawable.cat_icon_0140, R.drawable.cat_icon_0141, R.drawable.cat_icon_0142, R.drawable.cat_icon_0143, R.drawable.cat_icon_0144,
        R.drawable.cat_icon_0145, R.drawable.cat_icon_0146, R.drawable.cat_icon_0147, R.drawable.cat_icon_0148, R.drawable.cat_icon_0149,
        R.drawable.cat_icon_0150, R.drawable.cat_icon_0151, R.drawable.cat_icon_0152, R.drawable.cat_icon_0153, R.drawable.cat_icon_0154,
        R.drawable.cat_icon_0155, R.drawable.cat_icon_0156, R.drawable.cat_icon_0157, R.drawable.cat_icon_0158, R.drawable.cat_icon_0159,
        R.drawable.cat_icon_0160, R.drawable.cat_icon_0161, R.drawable.cat_icon_0162, R.drawable.cat_icon_0163, R.drawable.cat_icon_0164,
        R.drawable.cat_icon_0165, R.drawable.cat_icon_0166, R.drawable.cat_icon_0167, R.drawable.cat_icon_0168, R.drawable.cat_icon_0169,
        R.drawable.cat_icon_0170, R.drawable.cat_icon_0171, R.drawable.cat_icon_0172, R.drawable.cat_icon_0173, R.drawable.cat_icon_0174,
        R.drawable.cat_icon_0175, R.drawable.cat_icon_0176, R.drawable.cat_icon_0177, R.drawable.cat_icon_0178, R.drawable.cat_icon_0179,
        R.drawable.cat_icon_0180, R.drawable.cat_icon_0181, R.drawable.cat_icon_0182, R.drawable.cat_icon_0183, R.drawable.cat_icon_0184,
        R.drawable.cat_icon_0185, R.drawable.cat_icon_0186, R.drawable.cat_icon_0187, R.drawable.cat_icon_0188, R.drawable.cat_icon_0189,
        R.drawable.cat_icon_0190, R.drawable.cat_icon_0191, R.drawable.cat_icon_0192, R.drawable.cat_icon_0193, R.drawable.cat_icon_0194,
        R.drawable.cat_icon_0195, R.drawable.cat_icon_0196, R.drawable.cat_icon_0197, R.drawable.cat_icon_0198, R.drawable.cat_icon_0199,
        R.drawable.cat_icon_0200, R.drawable.cat_icon_0201, R.drawable.cat_icon_0202, R.drawable.cat_icon_0203, R.drawable.cat_icon_0204,
        R.drawable.cat_icon_0205, R.drawable.cat_icon_0206, R.drawable.cat_icon_0207, R.drawable.cat_icon_0208, R.drawable.cat_icon_0209,
        R.drawable.cat_icon_0210, R.drawable.cat_icon_0211, R.drawable.cat_icon_0212, R.drawable.cat_icon_0213, R.drawable.cat_icon_0214,
        R.drawable.cat_icon_0215, R.drawable.cat_icon_0216, R.drawable.cat_icon_0217, R.drawable.cat_icon_0218, R.drawable.cat_icon_0219,
        R.drawable.cat_icon_0220, R.drawable.cat_icon_0221, R.drawable.cat_icon_0222, R.drawable.cat_icon_0223, R.drawable.cat_icon_0224,
        R.drawable.cat_icon_0225, R.drawable.cat_icon_0226, R.drawable.cat_icon_0227, R.drawable.cat_icon_0228, R.drawable.cat_icon_0229,
        R.drawable.cat_icon_0230, R.drawable.cat_icon_0231, R.drawable.cat_icon_0232, R.drawable.cat_icon_0233, R.drawable.cat_icon_0234,
        R.drawable.cat_icon_0235, R.drawable.cat_icon_0236, R.drawable.cat_icon_0237, R.drawable.cat_icon_0238, R.drawable.cat_icon_0239,
        R.drawable.cat_icon_0240, R.drawable.cat_icon_0241, R.drawable.cat_icon_0242, R.drawable.cat_icon_0243, R.drawable.cat_icon_0244,
        R.drawable.cat_icon_0245, R.drawable.cat_icon_0246, R.drawable.cat_icon_0247, R.drawable.cat_icon_0248, R.drawable.cat_icon_0249,
        R.drawable.cat_icon_0250, R.drawable.cat_icon_0251, R.drawable.cat_icon_0252, R.drawable.cat_icon_0253, R.drawable.cat_icon_0254,
        R.drawable.cat_icon_0255, R.drawable.cat_icon_0256, R.drawable.cat_icon_0257, R.drawable.cat_icon_0258, R.drawable.cat_icon_0259,
        R.drawable.cat_icon_0260, R.drawable.cat_icon_0261, R.drawable.cat_icon_0262, R.drawable.cat_icon_0263, R.drawable.cat_icon_0264,
        R.drawable.cat_icon_0265, R.drawable.cat_icon_0266, R.drawable.cat_icon_0267, R.drawable.cat_icon_0268, R.drawable.cat_icon_0269,
        R.drawable.cat_icon_0270, R.drawable.cat_icon_0271, R.drawable.cat_icon_0272, R.drawable.cat_icon_0273, R.drawable.cat_icon_0274,
        R.drawable.cat_icon_0275, R.drawable.cat_icon_0276, R.drawable.cat_icon_0277, R.drawable.cat_icon_0278, R.drawable.cat_icon_0279,
        R.drawable.cat_icon_0280, R.drawable.cat_icon_0281, R.drawable.cat_icon_0282, R.drawable.cat_icon_0283, R.drawable.cat_icon_0284,
        R.drawable.cat_icon_0285, R.drawable.cat_icon_0286, R.drawable.cat_icon_0287, R.drawable.cat_icon_0288, R.drawable.cat_icon_0289,
        R.drawable.cat_icon_0290, R.drawable.cat_icon_0291, R.drawable.cat_icon_0292, R.drawable.cat_icon_0293, R.drawable.cat_icon_0294,
        R.drawable.cat_icon_0295, R.drawable.cat_icon_0296, R.drawable.cat_icon_0297, R.drawable.cat_icon_0298, R.drawable.cat_icon_0299,
        R.drawable.cat_icon_0300, R.drawable.cat_icon_0301, R.drawable.cat_icon_0302, R.drawable.cat_icon_0303, R.drawable.cat_icon_0304,
        R.drawable.cat_icon_0305, R.drawable.cat_icon_0306, R.drawable.cat_icon_0307, R.drawable.cat_icon_0308, R.drawable.cat_icon_0309,
        R.drawable.cat_icon_0310, R.drawable.cat_icon_0311, R.drawable.cat_icon_0312, R.drawable.cat_icon_0313, R.drawable.cat_icon_0314,
        R.drawable.cat_icon_0315, R.drawable.cat_icon_0316, R.drawable.cat_icon_0317, R.drawable.cat_icon_0318, R.drawable.cat_icon_0319,
        R.drawable.cat_icon_0320, R.drawable.cat_icon_0321, R.drawable.cat_icon_0322, R.drawable.cat_icon_0323, R.drawable.cat_icon_0324,
        R.drawable.cat_icon_0325, R.drawable.cat_icon_0326, R.drawable.cat_icon_0327, R.drawable.cat_icon_0328, R.drawable.cat_icon_0329,
        R.drawable.cat_icon_0330, R.drawable.cat_icon_0331, R.drawable.cat_icon_0332, R.drawable.cat_icon_0333, R.drawable.cat_icon_0334,
        R.drawable.cat_icon_0335, R.drawable.cat_icon_0336, R.drawable.cat_icon_0337, R.drawable.cat_icon_0338, R.drawable.cat_icon_0339,
        R.drawable.cat_icon_0340, R.drawable.cat_icon_0341, R.drawable.cat_icon_0342, R.drawable.cat_icon_0343, R.drawable.cat_icon_0344,
        R.drawable.cat_icon_0345, R.drawable.cat_icon_0346, R.drawable.cat_icon_0347, R.drawable.cat_icon_0348, R.drawable.cat_icon_0349,
        R.drawable.cat_icon_0350, R.drawable.cat_icon_0351, R.drawable.cat_icon_0352, R.drawable.cat_icon_0353, R.drawable.cat_icon_0354,
        R.drawable.cat_icon_0355, R.drawable.cat_icon_0356, R.drawable.cat_icon_0357, R.drawable.cat_icon_0358, R.drawable.cat_icon_0359,
        R.drawable.cat_icon_0360, R.drawable.cat_icon_0361, R.drawable.cat_icon_0362, R.drawable.cat_icon_0363, R.drawable.cat_icon_0364,
        R.drawable.cat_icon_0365, R.drawable.cat_icon_0366, R.drawable.cat_icon_0367, R.drawable.cat_icon_0368, R.drawable.cat_icon_0369,
        R.drawable.cat_icon_0370, R.drawable.cat_icon_0371, R.drawable.cat_icon_0372, R.drawable.cat_icon_0373, R.drawable.cat_icon_0374,
        R.drawable.cat_icon_0375, R.drawable.cat_icon_0376, R.drawable.cat_icon_0377, R.drawable.cat_icon_0378, R.drawable.cat_icon_0379,
        R.drawable.cat_icon_0380, R.drawable.cat_icon_0381, R.drawable.cat_icon_0382, R.drawable.cat_icon_0383, R.drawable.cat_icon_0384, 
        R.drawable.cat_icon_0385, R.drawable.cat_icon_0386, R.drawable.cat_icon_0387, R.drawable.cat_icon_0388, R.drawable.cat_icon_0389,
        R.drawable.cat_icon_0390, R.drawable.cat_icon_0391, R.drawable.cat_icon_0392, R.drawable.cat_icon_0393, R.drawable.cat_icon_0394,
        R.drawable.cat_icon_0395, R.drawable.cat_icon_0396, R.drawable.cat_icon_0397, R.drawable.cat_icon_0398, R.drawable.cat_icon_0399, 
        R.drawable.cat_icon_0400, R.drawable.cat_icon_0401, R.drawable.cat_icon_0402, R.drawable.cat_icon_0403, R.drawable.cat_icon_0404,
        R.drawable.cat_icon_0405, R.drawable.cat_icon_0406, R.drawable.cat_icon_0407, R.drawable.cat_icon_0408, R.drawable.cat_icon_0409,
        R.drawable.cat_icon_0410, R.drawable.cat_icon_0411, R.drawable.cat_icon_0412, R.drawable.cat_icon_0413, R.drawable.cat_icon_0414, 
        R.drawable.cat_icon_0415, R.drawable.cat_icon_0416, R.drawable.cat_icon_0417, R.drawable.cat_icon_0418, R.drawable.cat_icon_0419,
        R.drawable.cat_icon_0420, R.drawable.cat_icon_0421, R.drawable.cat_icon_0422, R.drawable.cat_icon_0423, R.drawable.cat_icon_0424,
        R.drawable.cat_icon_0425, R.drawable.cat_icon_0426, R.drawable.cat_icon_0427, R.drawable.cat_icon_0428, R.drawable.cat_icon_0429,
        R.drawable.cat_icon_0430, R.drawable.cat_icon_0431, R.drawable.cat_icon_0432, R.drawable.cat_icon_0433, R.drawable.cat_icon_0434,
        R.drawable.cat_icon_0435, R.drawable.cat_icon_0436, R.drawable.cat_icon_0437, R.drawable.cat_icon_0438, R.drawable.cat_icon_0439,
        R.drawable.cat_icon_0440, R.drawable.cat_icon_0441, R.drawable.cat_icon_0442, R.drawable.cat_icon_0443, R.drawable.cat_icon_0444,
        R.drawable.cat_icon_0445, R.drawable.cat_icon_0446, R.drawable.cat_icon_0447, R.drawable.cat_icon_0448, R.drawable.cat_icon_0449,
        R.drawable.cat_icon_0450, R.drawable.cat_icon_0451, R.drawable.cat_icon_0452, R.drawable.cat_icon_0453, R.drawable.cat_icon_0454,
        R.drawable.cat_icon_0455, R.drawable.cat_icon_0456, R.drawable.cat_icon_0457, R.drawable.cat_icon_0458, R.drawable.cat_icon_0459,
        R.drawable.cat_icon_0460, R.drawable.cat_icon_0461, R.drawable.cat_icon_0462, R.drawable.cat_icon_0463, R.drawable.cat_icon_0464,
        R.drawable.cat_icon_0465, R.drawable.cat_icon_0466, R.drawable.cat_icon_0467, R.drawable.cat_icon_0468, R.drawable.cat_icon_0469,
        R.drawable.cat_icon_0470, R.drawable.cat_icon_0471, R.drawable.cat_icon_0472, R.drawable.cat_icon_0473, R.drawable.cat_icon_0474, 
        R.drawable.cat_icon_0475, R.drawable.cat_icon_0476, R.drawable.cat_icon_0477, R.drawable.cat_icon_0478, R.drawable.cat_icon_0479,
        R.drawable.cat_icon_0480, R.drawable.cat_icon_0481, R.drawable.cat_icon_0482, R.drawable.cat_icon_0483, R.drawable.cat_icon_0484, 
        R.drawable.cat_icon_0485, R.drawable.cat_icon_0486, R.drawable.cat_icon_0487, R.drawable.cat_icon_0488, R.drawable.cat_icon_0489,
        R.drawable.cat_icon_0490, R.drawable.cat_icon_0491, R.drawable.cat_icon_0492, R.drawable.cat_icon_0493, R.drawable.cat_icon_0494, 
        R.drawable.cat_icon_0495, R.drawable.cat_icon_0496, R.drawable.cat_icon_0497, R.drawable.cat_icon_0498, R.drawable.cat_icon_0499,
        R.drawable.cat_icon_0500, R.drawable.cat_icon_0501, R.drawable.cat_icon_0502, R.drawable.cat_icon_0503, R.drawable.cat_icon_0504,
        R.drawable.cat_icon_0505, R.drawable.cat_icon_0506, R.drawable.cat_icon_0507, R.drawable.cat_icon_0508, R.drawable.cat_icon_0509,
        R.drawable.cat_icon_0510, R.drawable.cat_icon_0511, R.drawable.cat_icon_0512, R.drawable.cat_icon_0513, R.drawable.cat_icon_0514, 
        R.drawable.cat_icon_0515, R.drawable.cat_icon_0516, R.drawable.cat_icon_0517, R.drawable.cat_icon_0518, R.drawable.cat_icon_0519,
        R.drawable.cat_icon_0520, R.drawable.cat_icon_0521, R.drawable.cat_icon_0522, R.drawable.cat_icon_0523, R.drawable.cat_icon_0524,
        R.drawable.cat_icon_0525, R.drawable.cat_icon_0526, R.drawable.cat_icon_0527, R.drawable.cat_icon_0528, R.drawable.cat_icon_0529,
        R.drawable.cat_icon_0530, R.drawable.cat_icon_0531, R.drawable.cat_icon_0532, R.drawable.cat_icon_0533, R.drawable.cat_icon_0534, 
        R.drawable.cat_icon_0535, R.drawable.cat_icon_0536, R.drawable.cat_icon_0537, R.drawable.cat_icon_0538, R.drawable.cat_icon_0539,
        R.drawable.cat_icon_0540, R.drawable.cat_icon_0541, R.drawable.cat_icon_0542, R.drawable.cat_icon_0543, R.drawable.cat_icon_0544, 
        R.drawable.cat_icon_0545, R.drawable.cat_icon_0546, R.drawable.cat_icon_0547, R.drawable.cat_icon_0548, R.drawable.cat_icon_0549,
        R.drawable.cat_icon_0550, R.drawable.cat_icon_0551, R.drawable.cat_icon_0552, R.drawable.cat_icon_0553, R.drawable.cat_icon_0554,
        R.drawable.cat_icon_0555, R.drawable.cat_icon_0556, R.drawable.cat_icon_0557, R.drawable.cat_icon_0558, R.drawable.cat_icon_0559,
        R.drawable.cat_icon_0560, R.drawable.cat_icon_0561, R.drawable.cat_icon_0562, R.drawable.cat_icon_0563, R.drawable.cat_icon_0564, 
        R.drawable.cat_icon_0565, R.drawable.cat_icon_0566, R.drawable.cat_icon_0567, R.drawable.cat_icon_0568, R.drawable.cat_icon_0569,
        R.drawable.cat_icon_0570, R.drawable.cat_icon_0571, R.drawable.cat_icon_0572, R.drawable.cat_icon_0573, R.drawable.cat_icon_0574, 
        R.drawable.cat_icon_0575, R.drawable.cat_icon_0576, R.drawable.cat_icon_0577, R.drawable.cat_icon_0578, R.drawable.cat_icon_0579,
        R.drawable.cat_icon_0580, R.drawable.cat_icon_0581, R.drawable.cat_icon_0582, R.drawable.cat_icon_0583, R.drawable.cat_icon_0584,
        R.drawable.cat_icon_0585, R.drawable.cat_icon_0586, R.drawable.cat_icon_0587, R.drawable.cat_icon_0588, R.drawable.cat_icon_0589,
        R.drawable.cat_icon_0590, R.drawable.cat_icon_0591, R.drawable.cat_icon_0592, R.drawable.cat_icon_0593, R.drawable.cat_icon_0594, 
        R.drawable.cat_icon_0595, R.drawable.cat_icon_0596, R.drawable.cat_icon_0597, R.drawable.cat_icon_0598, R.drawable.cat_icon_0599,
        R.drawable.cat_icon_0600, R.drawable.cat_icon_0601, R.drawable.cat_icon_0602, R.drawable.cat_icon_0603, R.drawable.cat_icon_0604,
        R.drawable.cat_icon_0605, R.drawable.cat_icon_0606, R.drawable.cat_icon_0607, R.drawable.cat_icon_0608, R.drawable.cat_icon_0609,
        R.drawable.cat_icon_0610, R.drawable.cat_icon_0611, R.drawable.cat_icon_0612, R.drawable.cat_icon_0613, R.drawable.cat_icon_0614, 
        R.drawable.cat_icon_0615, R.drawable.cat_icon_0616, R.drawable.cat_icon_0617, R.drawable.cat_icon_0618, R.drawable.cat_icon_0619,
        R.drawable.cat_icon_0620, R.drawable.cat_icon_0621, R.drawable.cat_icon_0622, R.drawable.cat_icon_0623, R.drawable.cat_icon_0624, 
        R.drawable.cat_icon_0625, R.drawable.cat_icon_0626, R.drawable.cat_icon_0627, R.drawable.cat_icon_0628, R.drawable.cat_icon_0629,
        R.drawable.cat_icon_0630, R.drawable.cat_icon_0631, R.drawable.cat_icon_0632, R.drawable.cat_icon_0633, R.drawable.cat_icon_0634,
        R.drawable.cat_icon_0635, R.drawable.cat_icon_0636, R.drawable.cat_icon_0637, R.drawable.cat_icon_0638, R.drawable.cat_icon_0639,
        R.drawable.cat_icon_0640, R.drawable.cat_icon_0641, R.drawable.cat_icon_0642, R.drawable.cat_icon_0643, R.drawable.cat_icon_0644,
        R.drawable.cat_icon_0645, R.drawable.cat_icon_0646, R.drawable.cat_icon_0647, R.drawable.cat_icon_0648, R.drawable.cat_icon_0649,
        R.drawable.cat_icon_0650, R.drawable.cat_icon_0651, R.drawable.cat_icon_0652, R.drawable.cat_icon_0653, R.drawable.cat_icon_0654,
        R.drawable.cat_icon_0655, R.drawable.cat_icon_0656, R.drawable.cat_icon_0657, R.drawable.cat_icon_0658, R.drawable.cat_icon_0659,
        R.drawable.cat_icon_0660, R.drawable.cat_icon_0661, R.drawable.cat_icon_0662, R.drawable.cat_icon_0663, R.drawable.cat_icon_0664,
        R.drawable.cat_icon_0665, R.drawable.cat_icon_0666, R.drawable.cat_icon_0667, R.drawable.cat_icon_0668, R.drawable.cat_icon_0669,
        R.drawable.cat_icon_0670, R.drawable.cat_icon_0671, R.drawable.cat_icon_0672, R.drawable.cat_icon_0673, R.drawable.cat_icon_0674,
        R.drawable.cat_icon_0675, R.drawable.cat_icon_0676, R.drawable.cat_icon_0677, R.drawable.cat_icon_0678, R.drawable.cat_icon_0679,
        R.drawable.cat_icon_0680, R.drawable.cat_icon_0681, R.drawable.cat_icon_0682, R.drawable.cat_icon_0683, R.drawable.cat_icon_0684,
        R.drawable.cat_icon_0685, R.drawable.cat_icon_0686, R.drawable.cat_icon_0687, R.drawable.cat_icon_0688, R.drawable.cat_icon_0689,
        R.drawable.cat_icon_0690, R.drawable.cat_icon_0691, R.drawable.cat_icon_0692, R.drawable.cat_icon_0693, R.drawable.cat_icon_0694,
        R.drawable.cat_icon_0695, R.drawable.cat_icon_0696, R.drawable.cat_icon_0697, R.drawable.cat_icon_0698, R.drawable.cat_icon_0699,
        R.drawable.cat_icon_0700, R.drawable.cat_icon_0701, R.drawable.cat_icon_0702, R.drawable.cat_icon_0703, R.drawable.cat_icon_0704,
        R.drawable.cat_icon_0705, R.drawable.cat_icon_0706, R.drawable.cat_icon_0707, R.drawable.cat_icon_0708, R.drawable.cat_icon_0709,
        R.drawable.cat_icon_0710, R.drawable.cat_icon_0711, R.drawable.cat_icon_0712, R.drawable.cat_icon_0713, R.drawable.cat_icon_0714,
        R.drawable.cat_icon_0715, R.drawable.cat_icon_0716, R.drawable.cat_icon_0717, R.drawable.cat_icon_0718, R.drawable.cat_icon_0719,
        R.drawable.cat_icon_0720, R.drawable.cat_icon_0721, R.drawable.cat_icon_0722, R.drawable.cat_icon_0723, R.drawable.cat_icon_0724,
        R.drawable.cat_icon_0725, R.drawable.cat_icon_0726, R.drawable.cat_icon_0727, R.drawable.cat_icon_0728, R.drawable.cat_icon_0729,
        R.drawable.cat_icon_0730, R.drawable.cat_icon_0731, R.drawable.cat_icon_0732, R.drawable.cat_icon_0733, R.drawable.cat_icon_0734,
        R.drawable.cat_icon_0735, R.drawable.cat_icon_0736, R.drawable.cat_icon_0737, R.drawable.cat_icon_0738, R.drawable.cat_icon_0739,
        R.drawable.cat_icon_0740, R.drawable.cat_icon_0741, R.drawable.cat_icon_0742, R.drawable.cat_icon_0743, R.drawable.cat_icon_0744,
        R.drawable.cat_icon_0745, R.drawable.cat_icon_0746, R.drawable.cat_icon_0747, R.drawable.cat_icon_0748, R.drawable.cat_icon_0749,
        R.drawable.cat_icon_0750, R.drawable.cat_icon_0751, R.drawable.cat_icon_0752, R.drawable.cat_icon_0753, R.drawable.cat_icon_0754,
        R.drawable.cat_icon_0755, R.drawable.cat_icon_0756, R.drawable.cat_icon_0757, R.drawable.cat_icon_0758, R.drawable.cat_icon_0759,
        R.drawable.cat_icon_0760, R.drawable.cat_icon_0761, R.drawable.cat_icon_0762, R.drawable.cat_icon_0763, R.drawable.cat_icon_0764,
        R.drawable.cat_icon_0765, R.drawable.cat_icon_0766, R.drawable.cat_icon_0767, R.drawable.cat_icon_0768, R.drawable.cat_icon_0769,
        R.drawable.cat_icon_0770, R.drawable.cat_icon_0771, R.drawable.cat_icon_0772, R.drawable.cat_icon_0773, R.drawable.cat_icon_0774,
        R.drawable.cat_icon_0775, R.drawable.cat_icon_0776, R.drawable.cat_icon_0777, R.drawable.cat_icon_0778, R.drawable.cat_icon_0779,
        R.drawable.cat_icon_0780, R.drawable.cat_icon_0781, R.drawable.cat_icon_0782, R.drawable.cat_icon_0783, R.drawable.cat_icon_0784,
        R.drawable.cat_icon_0785, R.drawable.cat_icon_0786, R.drawable.cat_icon_0787, R.drawable.cat_icon_0788, R.drawable.cat_icon_0789, 
        R.drawable.cat_icon_0790, R.drawable.cat_icon_0791, R.drawable.cat_icon_0792, R.drawable.cat_icon_0793, R.drawable.cat_icon_0794,
        R.drawable.cat_icon_0795, R.drawable.cat_icon_0796, R.drawable.cat_icon_0797, R.drawable.cat_icon_0798, R.drawable.cat_icon_0799, 
        R.drawable.cat_icon_0800, R.drawable.cat_icon_0801, R.drawable.cat_icon_0802, R.drawable.cat_icon_0803, R.drawable.cat_icon_0804,
        R.drawable.cat_icon_0805, R.drawable.cat_icon_0806, R.drawable.cat_icon_0807, R.drawable.cat_icon_0808, R.drawable.cat_icon_0809,
        R.drawable.cat_icon_0810, R.drawable.cat_icon_0811, R.drawable.cat_icon_0812, R.drawable.cat_icon_0813, R.drawable.cat_icon_0814,
        R.drawable.cat_icon_0815, R.drawable.cat_icon_0816, R.drawable.cat_icon_0817, R.drawable.cat_icon_0818, R.drawable.cat_icon_0819,
        R.drawable.cat_icon_0820, R.drawable.cat_icon_0821, R.drawable.cat_icon_0822, R.drawable.cat_icon_0823, R.drawable.cat_icon_0824, 
        R.drawable.cat_icon_0825, R.drawable.cat_icon_0826, R.drawable.cat_icon_0827, R.drawable.cat_icon_0828, R.drawable.cat_icon_0829,
        R.drawable.cat_icon_0830, R.drawable.cat_icon_0831, R.drawable.cat_icon_0832, R.drawable.cat_icon_0833, R.drawable.cat_icon_0834,
        R.drawable.cat_icon_0835, R.drawable.cat_icon_0836, R.drawable.cat_icon_0837, R.drawable.cat_icon_0838, R.drawable.cat_icon_0839,
        R.drawable.cat_icon_0840, R.drawable.cat_icon_0841, R.drawable.cat_icon_0842, R.drawable.cat_icon_0843, R.drawable.cat_icon_0844,
        R.drawable.cat_icon_0845, R.drawable.cat_icon_0846, R.drawable.cat_icon_0847, R.drawable.cat_icon_0848, R.drawable.cat_icon_0849,
        R.drawable.cat_icon_0850, R.drawable.cat_icon_0851, R.drawable.cat_icon_0852, R.drawable.cat_icon_0853, R.drawable.cat_icon_0854,
        R.drawable.cat_icon_0855, R.drawable.cat_icon_0856, R.drawable.cat_icon_0857, R.drawable.cat_icon_0858, R.drawable.cat_icon_0859,
        R.drawable.cat_icon_0860, R.drawable.cat_icon_0861, R.drawable.cat_icon_0862, R.drawable.cat_icon_0863, R.drawable.cat_icon_0864,
        R.drawable.cat_icon_0865, R.drawable.cat_icon_0866, R.drawable.cat_icon_0867, R.drawable.cat_icon_0868, R.drawable.cat_icon_0869,
        R.drawable.cat_icon_0870, R.drawable.cat_icon_0871, R.drawable.cat_icon_0872, R.drawable.cat_icon_0873, R.drawable.cat_icon_0874,
        R.drawable.cat_icon_0875, R.drawable.cat_icon_0876, R.drawable.cat_icon_0877, R.drawable.cat_icon_0878, R.drawable.cat_icon_0879,
        R.drawable.cat_icon_0880, R.drawable.cat_icon_0881, R.drawable.cat_icon_0882, R.drawable.cat_icon_0883, R.drawable.cat_icon_0884,
        R.drawable.cat_icon_0885, R.drawable.cat_icon_0886, R.drawable.cat_icon_0887, R.drawable.cat_icon_0888, R.drawable.cat_icon_0889,
        R.drawable.cat_icon_0890, R.drawable.cat_icon_0891, R.drawable.cat_icon_0892, R.drawable.cat_icon_0893, R.drawable.cat_icon_0894,
        R.drawable.cat_icon_0895, R.drawable.cat_icon_0896, R.drawable.cat_icon_0897, R.drawable.cat_icon_0898, R.drawable.cat_icon_0899,
        R.drawable.cat_icon_0900, R.drawable.cat_icon_0901, R.drawable.cat_icon_0902, R.drawable.cat_icon_0903, R.drawable.cat_icon_0904,
        R.drawable.cat_icon_0905, R.drawable.cat_icon_0906, R.drawable.cat_icon_0907, R.drawable.cat_icon_0908, R.drawable.cat_icon_0909,
        R.drawable.cat_icon_0910, R.drawable.cat_icon_0911, R.drawable.cat_icon_0912, R.drawable.cat_icon_0913, R.drawable.cat_icon_0914,
        R.drawable.cat_icon_0915, R.drawable.cat_icon_0916, R.drawable.cat_icon_0917, R.drawable.cat_icon_0918, R.drawable.cat_icon_0919,
        R.drawable.cat_icon_0920, R.drawable.cat_icon_0921, R.drawable.cat_icon_0922, R.drawable.cat_icon_0923, R.drawable.cat_icon_0924,
        R.drawable.cat_icon_0925, R.drawable.cat_icon_0926, R.drawable.cat_icon_0927, R.drawable.cat_icon_0928, R.drawable.cat_icon_0929,
        R.drawable.cat_icon_0930, R.drawable.cat_icon_0931, R.drawable.cat_icon_0932, R.drawable.cat_icon_0933, R.drawable.cat_icon_0934,
        R.drawable.cat_icon_0935, R.drawable.cat_icon_0936, R.drawable.cat_icon_0937, R.drawable.cat_icon_0938, R.drawable.cat_icon_0939,
        R.drawable.cat_icon_0940, R.drawable.cat_icon_0941, R.drawable.cat_icon_0942, R.drawable.cat_icon_0943, R.drawable.cat_icon_0944,
        R.drawable.cat_icon_0945, R.drawable.cat_icon_0946, R.drawable.cat_icon_0947, R.drawable.cat_icon_0948, R.drawable.cat_icon_0949, 
        R.drawable.cat_icon_0950, R.drawable.cat_icon_0951, R.drawable.cat_icon_0952, R.drawable.cat_icon_0953, R.drawable.cat_icon_0954,
        R.drawable.cat_icon_0955, R.drawable.cat_icon_0956, R.drawable.cat_icon_0957, R.drawable.cat_icon_0958, R.drawable.cat_icon_0959,
        R.drawable.cat_icon_0960, R.drawable.cat_icon_0961, R.drawable.cat_icon_0962, R.drawable.cat_icon_0963, R.drawable.cat_icon_0964,
        R.drawable.cat_icon_0965, R.drawable.cat_icon_0966, R.drawable.cat_icon_0967, R.drawable.cat_icon_0968, R.drawable.cat_icon_0969,
        R.drawable.cat_icon_0970, R.drawable.cat_icon_0971, R.drawable.cat_icon_0972, R.drawable.cat_icon_0973, R.drawable.cat_icon_0974,
        R.drawable.cat_icon_0975, R.drawable.cat_icon_0976, R.drawable.cat_icon_0977, R.drawable.cat_icon_0978, R.drawable.cat_icon_0979, 
        R.drawable.cat_icon_0980, R.drawable.cat_icon_0981, R.drawable.cat_icon_0982, R.drawable.cat_icon_0983, R.drawable.cat_icon_0984,
        R.drawable.cat_icon_0985, R.drawable.cat_icon_0986, R.drawable.cat_icon_0987, R.drawable.cat_icon_0988, R.drawable.cat_icon_0989,
        R.drawable.cat_icon_0990, R.drawable.cat_icon_0991, R.drawable.cat_icon_0992, R.drawable.cat_icon_0993, R.drawable.cat_icon_0994, 
        R.drawable.cat_icon_0995, R.drawable.cat_icon_0996, R.drawable.cat_icon_0997, R.drawable.cat_icon_0998, R.drawable.cat_icon_0999,
        R.drawable.cat_icon_1000, R.drawable.cat_icon_1001, R.drawable.cat_icon_1002,
        R.drawable.cat_icon_1003, R.drawable.cat_icon_1004, R.drawable.cat_icon_1005, R.drawable.cat_icon_1006, R.drawable.cat_icon_1007,
        R.drawable.cat_icon_1008, R.drawable.cat_icon_1009, R.drawable.cat_icon_1010, R.drawable.cat_icon_1011, R.drawable.cat_icon_1012,
        R.drawable.cat_icon_1013, R.drawable.cat_icon_1014, R.drawable.cat_icon_1015, R.drawable.cat_icon_1016, R.drawable.cat_icon_1017,
        R.drawable.cat_icon_1018, R.drawable.cat_icon_1019, R.drawable.cat_icon_1020, R.drawable.cat_icon_1021, R.drawable.cat_icon_1022,
        R.drawable.cat_icon_1023, R.drawable.cat_icon_1024, R.drawable.cat_icon_1025, R.drawable.cat_icon_1026, R.drawable.cat_icon_1027,
        R.drawable.cat_icon_1028, R.drawable.cat_icon_1029, R.drawable.cat_icon_1030, R.drawable.cat_icon_1031, R.drawable.cat_icon_1032,
        R.drawable.cat_icon_1033, R.drawable.cat_icon_1034, R.drawable.cat_icon_1035, R.drawable.cat_icon_1036, R.drawable.cat_icon_1037,
        R.drawable.cat_icon_1038, R.drawable.cat_icon_1039, R.drawable.cat_icon_1040, R.drawable.cat_icon_1041, R.drawable.cat_icon_1042,
        R.drawable.cat_icon_1043, R.drawable.cat_icon_1044, R.drawable.cat_icon_1045, R.drawable.cat_icon_1046, R.drawable.cat_icon_1047,
        R.drawable.cat_icon_1048, R.drawable.cat_icon_1049, R.drawable.cat_icon_1050, R.drawable.cat_icon_1051, R.drawable.cat_icon_1052,
        R.drawable.cat_icon_1053, R.drawable.cat_icon_1054, R.drawable.cat_icon_1055, R.drawable.cat_icon_1056, R.drawable.cat_icon_1057,
        R.drawable.cat_icon_1058, R.drawable.cat_icon_1059, R.drawable.cat_icon_1060, R.drawable.cat_icon_1061, R.drawable.cat_icon_1062,
        R.drawable.cat_icon_1063, R.drawable.cat_icon_1064, R.drawable.cat_icon_1065, R.drawable.cat_icon_1066, R.drawable.cat_icon_1067,
        R.drawable.cat_icon_1068, R.drawable.cat_icon_1069, R.drawable.cat_icon_1070, R.drawable.cat_icon_1071, R.drawable.cat_icon_1072,
        R.drawable.cat_icon_1073, R.drawable.cat_icon_1074, R.drawable.cat_icon_1075, R.drawable.cat_icon_1076, R.drawable.cat_icon_1077,
        R.drawable.cat_icon_1078, R.drawable.cat_icon_1079, R.drawable.cat_icon_1080, R.drawable.cat_icon_1081, R.drawable.cat_icon_1082,
        R.drawable.cat_icon_1083, R.drawable.cat_icon_1084, R.drawable.cat_icon_1085, R.drawable.cat_icon_1086, R.drawable.cat_icon_1087,
        R.drawable.cat_icon_1088, R.drawable.cat_icon_1089, R.drawable.cat_icon_1090, R.drawable.cat_icon_1091, R.drawable.cat_icon_1092,
        R.drawable.cat_icon_1093, R.drawable.cat_icon_1094, R.drawable.cat_icon_1095, R.drawable.cat_icon_1096, R.drawable.cat_icon_1097,
        R.drawable.cat_icon_1098, R.drawable.cat_icon_1099, R.drawable.cat_icon_1100, R.drawable.cat_icon_1101, R.drawable.cat_icon_1102
      };
	
	/**
	 * Colour palette of 84 packed ARGB ints, indexed 0 to 83. The CHANGE_COLOR result carries an
	 * index into this array, and onActivityResult stores the int itself rather than the index, so
	 * later edits to this array do not alter colours already saved. For example, index 2 stores
	 * -65536, which the list later passes to setBackgroundColor. The value -256 appears at both
	 * index 14 and index 76.
	 */
	public static final Integer[] CAT_COLORS = new Integer[] {
        -32897, -52686, -65536, -1769472, -4259840, -8454144, -16513, -26318, -33024, -1740288,
      	-4235520, -8438016, -129, -206, -256, -1710848, -4210944, -8421632, -4194433, -6684878,
      	-8388864, -9247488, -10502400, -12615936, -8388737, -13435086, -16711936, -16718592, -16728320, -16744704,
      	-8388673, -13434983, -16711809, -16718478, -16728225, -16744641, -8388609, -13434881, -16711681, -16718363,
      	-16728129, -16744577, -8404993, -13460993, -16744449, -16747803, -16752705, -16760961, -8421377, -13487361,
      	-16776961, -16776987, -16777025, -16777089, -4227073, -6737153, -8453889, -9305883, -10551105, -12648321,
      	-32769, -52481, -65281, -1769243, -4259649, -8454017, -32833, -52583, -65409, -1769358,
      	-4259745, -8454081, -1, -64, -96, -160, -256, -16129, -16192, -16224,
      	-16288, -16384, -24321, -24384
	};
	
	/**
	 * At group level the typed name becomes a new group. Inside a group it becomes a subcategory
	 * of currentGroup. setData has already set the button's label to match.
	 */
	private View.OnClickListener addItem = new View.OnClickListener() {
    	
		public void onClick(View view) {
			
			if (currentGroup == 0) callAddGroup();
			else callAddCat();			
	   	}
	};
	
	/**
	 * Hides the drop-down, then sorts the level currently shown.
	 */
	private View.OnClickListener alphabeticOrder = new View.OnClickListener() {
		public void onClick(View view) {
			displayMenu.setVisibility(View.GONE);
			alphabeticOrder();
		}
	};
	
	/**
	 * Enters order mode and hides the add and options buttons. orderOn must be set before
	 * filldata, because the binder reads it while binding to draw arrows instead of the colour and
	 * icon buttons.
	 */
	private View.OnClickListener setOrder = new View.OnClickListener() {
		public void onClick(View view) {
			orderOn = true;
			bEndOrder.setVisibility(View.VISIBLE);
			mMenuOptions.setVisibility(View.GONE);
			bOk.setVisibility(View.GONE);
			displayMenu.setVisibility(View.GONE);
			filldata();
		}
	};
	
	/**
	 * Leaves order mode and restores the buttons. It rebuilds the list so the binder puts the
	 * colour and icon buttons back in place of the arrows.
	 */
	private View.OnClickListener endOrder = new View.OnClickListener() {
		public void onClick(View view) {
			orderOn = false;
			mMenuOptions.setVisibility(View.VISIBLE);
			bOk.setVisibility(View.VISIBLE);
			bEndOrder.setVisibility(View.GONE);
			filldata();
		}
	};
	
	/**
	 * The row id comes from the R.id.id_Row tag set in the binder. It is kept in xCategory because
	 * the picked colour arrives later in onActivityResult, where no row view is at hand.
	 */
	private View.OnClickListener changeColor = new View.OnClickListener() {
		
		public void onClick(View view) {
			
			ImageView tv = (ImageView) view;
			xCategory = (Long)tv.getTag(R.id.id_Row);	
			changeColor();		    
	   	}
	};
	
	/**
	 * Moves the row one place up in the stored order. It then requeries the existing cursor, which
	 * refreshes the adapter without building a new one. The binder hides this arrow on the first
	 * row, so a tap never comes from position 0.
	 */
	private View.OnClickListener arrowUp = new View.OnClickListener() {
		
		public void onClick(View view) {
			ImageView tv = (ImageView) view;
			xCategory = (Long)tv.getTag(R.id.id_Row);
			mDbHelper.moveCategoryUp(xCategory);
			cursorCats.requery();
	   	}
	};
	
	/**
	 * Mirror of arrowUp. The binder hides this arrow on the last row.
	 */
	private View.OnClickListener arrowDown = new View.OnClickListener() {
		
		public void onClick(View view) {
			ImageView tv = (ImageView) view;
			xCategory = (Long)tv.getTag(R.id.id_Row);	
			mDbHelper.moveCategoryDown(xCategory);
		    cursorCats.requery();
	   	}
	};
	
	/**
	 * Same pattern as changeColor: it records the row in xCategory, then opens the icon picker,
	 * whose answer is applied in the CHANGE_ICON case.
	 */
	private View.OnClickListener changeIcon = new View.OnClickListener() {
		
		public void onClick(View view) {
			ImageView ib = (ImageView)view;
		    xCategory = (Long)ib.getTag(R.id.id_Row);
		    changeIcon();
	   	}
	};
	
	/**
	 * Row id of the category whose colour or icon is being changed. The row-button listeners write
	 * it just before IconsCat is launched, and the CHANGE_ICON and CHANGE_COLOR cases read it.
	 */
	private long xCategory = 0;
	
	/**
	 * Every result, cancelled or not, ends in setData and filldata, so the header and list match
	 * the database once a child screen closes. fromOtherActivity is raised here, and onRestart
	 * skips the password prompt while it is set.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        fromOtherActivity = true;
        
        // Only two cancellations need handling here. Any other cancelled request falls straight
        // through to the refresh.
        if (resultCode == RESULT_CANCELED) {
        	switch (requestCode) {
	       		// Cancelling the password screen starts it again, so backing out of it never
	       		// returns the user to this list.
	       		case ACTION_ENTER_PASSWORD:
	       			Intent i = new Intent(this, EnterPassword.class);
	     		    i.putExtra("ACTION", 1);
	     		    startActivityForResult(i, ACTION_ENTER_PASSWORD);	
	       			break;
	       		case EDIT_GROUP:
	       			// editing a group was cancelled: go back to the group list
	       			currentGroup = 0;
	       			break;
	       	}
        }
        else {
        	// Any result that is not cancelled reads the returned extras. Request codes with no
        	// case below, such as TAGS, do nothing beyond the refresh.
        	Bundle extras = intent.getExtras();
        	String St;
        	
	        switch(requestCode) {
	        	// ST_ENTRY carries the text typed into StDialog, which was launched with the same
	        	// key.
	        	case ADD_GROUP:
	        		St = extras.getString("ST_ENTRY");
	        		// A new group passes 0 as the second argument, where ADD_CAT passes the id of
	        		// the open group.
	        		mDbHelper.addCategory(St, 0, 0);
	                break;
	        	case ADD_CAT:
	        		St = extras.getString("ST_ENTRY");
	        		mDbHelper.addCategory(St, (int)currentGroup, 0);
	                break;
	        	// currentGroup holds the edited group's id only while StDialog is open, as set in
	        	// onContextItemSelected. After the update it goes back to 0, so the group list
	        	// shows again.
	        	case EDIT_GROUP:
	        		St = extras.getString("ST_ENTRY");
	        		mDbHelper.updateCat((int)currentGroup, St);
	        		currentGroup = 0;
	                break;
	        	// currentCat was set when the edit began. currentGroup is left alone, so the list
	        	// stays inside the same group.
	        	case EDIT_CAT:
	        		St = extras.getString("ST_ENTRY");
	        		mDbHelper.updateSub((int)currentCat, St);
	                break;
	        	// The returned value is stored as it comes, as a CAT_ICONS index, and getRes maps
	        	// it to a drawable when rows and the header are drawn.
	        	case CHANGE_ICON:		
		        	int idIcon = extras.getInt("ICON");
		        	mDbHelper.updateIconCategory(xCategory, idIcon);
	        		break;
	        	// The colour answer also arrives under the key ICON. Here the index is turned into
	        	// the colour int, so an index of 0 stores -32897. An index outside 0 to 83 throws
	        	// ArrayIndexOutOfBoundsException.
	        	case CHANGE_COLOR:		
		        	int idColor = extras.getInt("ICON");
		        	int color = CatSettings.CAT_COLORS[idColor];
		        	mDbHelper.updateColorCategory(xCategory, color);
	        		break;
	        }
        }   
        
        // Runs for every request code and result code, so a cancelled group edit also redraws the
        // group list.
        setData();
		filldata();       	
    }
    
    /**
     * Opens StDialog with an empty entry. The typed name comes back under ST_ENTRY and is handled
     * by the ADD_GROUP case.
     */
    private void callAddGroup() {
		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.add_new_category));
		i.putExtra("ST_ENTRY", "");
		startActivityForResult(i, ADD_GROUP);
    }
    
    /**
     * Same as callAddGroup with its own title, but the answer is handled by the ADD_CAT case,
     * which files the name under currentGroup.
     */
    private void callAddCat() {
		Intent i = new Intent(this, StDialog.class);
		i.putExtra("ST_TITLE", res.getString(R.string.add_new_subcategory));
		i.putExtra("ST_ENTRY", "");
		startActivityForResult(i, ADD_CAT);
    }
    
    /**
     * 0 means the group list is shown. Any other value is the _id of the open group whose
     * subcategories are listed. onContextItemSelected also borrows it to hold a group that is
     * being edited.
     */
    private long currentGroup = 0;
    /**
     * Id of the subcategory last tapped or being edited. Tags receives it, and the EDIT_CAT case
     * reads it.
     */
    private long currentCat = 0;
    /**
     * True while order mode is on. The binder checks it on every bind to choose between the colour
     * and icon buttons and the arrows.
     */
    private boolean orderOn = false;
    
    /**
     * At group level it calls the overload with no argument, and inside a group the one that takes
     * the group id. It then shows a toast and rebuilds the list so the new order appears.
     */
    private void alphabeticOrder()
    {	
    	if (currentGroup == 0)
    		mDbHelper.setCategoryAlphaOrder();
    	else 
    		mDbHelper.setCategoryAlphaOrder(currentGroup);
    		
    	Toast toast = Toast.makeText(getApplicationContext(), res.getString(R.string.categories_rearrenged), Toast.LENGTH_LONG);
    	toast.show();
    	filldata();
	}
    
    /**
     * TYPE 1 here and TYPE 0 in changeIcon are the only difference between the two launches. The
     * request code decides how onActivityResult reads the answer.
     */
    private void changeColor() {
		Intent i = new Intent(this, IconsCat.class);
		i.putExtra("TYPE", 1);
		startActivityForResult(i, CHANGE_COLOR);
    }
    
    private void changeIcon() {
		Intent i = new Intent(this, IconsCat.class);
		i.putExtra("TYPE", 0);
		startActivityForResult(i, CHANGE_ICON);
    }
    
    /**
     * Both levels offer the same two items with the same ids, and only the delete label differs.
     * MENU_EDIT therefore checks currentGroup to know whether a group or a subcategory is being
     * edited.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    	
	    if (currentGroup == 0) {
	    	menu.add(0, MENU_EDIT, 0, res.getString(R.string.edit));
	    	menu.add(0, MENU_DELETE, 0, res.getString(R.string.delete_category));
	    }
	    else {
	    	menu.add(0, MENU_EDIT, 0, res.getString(R.string.edit));
	        menu.add(0, MENU_DELETE, 0, res.getString(R.string.delete_subcategory));
	    }
	}
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // info.id is the _id of the long-pressed row, as supplied by the cursor adapter.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    
	    switch (item.getItemId()) {
	        // The same deleteCategory call serves groups and subcategories. setData also runs, so
	        // the header is redrawn along with the list.
	        case MENU_DELETE:
	        	mDbHelper.deleteCategory(info.id);
	        	setData();
	    		filldata();
	            return true;
	        case MENU_EDIT:
	        		// At group level the group's id is parked in currentGroup. The EDIT_GROUP
	        		// result case and the cancel case both set it back to 0.
	        		if (currentGroup == 0) {
	        			currentGroup = info.id;
			        	// fetchFieldsCategory fills the public fields of mDbHelper, so
			        	// CAT_Category can only be read after this call. A group's name is read
			        	// from CAT_Category and a subcategory's from CAT_Subcat.
			        	mDbHelper.fetchFieldsCategory((int)currentGroup);
			        	String st = mDbHelper.CAT_Category;
			        	
			        	Intent i = new Intent(this, StDialog.class);
			    		i.putExtra("ST_TITLE", res.getString(R.string.edit));
			    		i.putExtra("ST_ENTRY", st);
			    		startActivityForResult(i, EDIT_GROUP);
	        		
	        		}
	        		else {
	        			// Inside a group, currentGroup stays unchanged, so the list remains on
	        			// that group after the edit.
	        			currentCat = info.id;
	        			mDbHelper.fetchFieldsCategory((int)currentCat);
			        	String st = mDbHelper.CAT_Subcat;
			        	
			        	Intent i = new Intent(this, StDialog.class);
			    		i.putExtra("ST_TITLE", res.getString(R.string.edit));
			    		i.putExtra("ST_ENTRY", st);
			    		startActivityForResult(i, EDIT_CAT);
	        		}
	        	  return true;
	        default:
	            return super.onContextItemSelected(item);
	    }

	}
	/**
	 * The cursor behind the current adapter. filldata stops managing it and closes it before
	 * replacing it, and the arrow listeners requery it in place.
	 */
	private Cursor cursorCats = null;
	
	/**
	 * A tap at group level descends into that group by making its _id the new currentGroup. A tap
	 * at subcategory level opens Tags for that subcategory and passes its id as a long under
	 * CATEGORY.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
			
			super.onListItemClick(l, v, position, id);
			if (currentGroup == 0) {
				currentGroup = id;
				setData();
				filldata();
			}
			else {
				currentCat = id;
				Intent i = new Intent(this, Tags.class);
				i.putExtra("CATEGORY", currentCat);
				startActivityForResult(i, TAGS);				
			}
	}
	
	/**
	 * id is a CAT_ICONS index as stored in the database, not a resource id, and it throws outside
	 * 0 to 1102.
	 */
	public Drawable getRes(int id)
	{	
		Drawable x = res.getDrawable(CatSettings.CAT_ICONS[id]);
		return x;
	}
	
	/**
	 * Rebuilds the list for the current level. It releases the previous cursor, checks the level's
	 * order, fetches the rows and installs a new SimpleCursorAdapter with the ViewBinder. Callers
	 * invoke it whenever the level, orderOn or the set of rows changes. The arrow listeners
	 * requery instead.
	 */
	public void filldata() {
			
		//	SIMPLE CURSOR ADAPTER	
	    	int[] to = new int[] {R.id.title, R.id.title, R.id.icon_tag, R.id.color_cat,
	    			R.id.icon_cat};
			String[] from = null;
			// The old cursor is unregistered before it is closed, so the activity no longer tries
			// to deactivate or requery it.
			if (cursorCats != null) {
				stopManagingCursor(cursorCats);
				cursorCats.close();
			}
			cursorCats = null;
			
			// Both levels use the same row layout. Only the name column and the pair of calls
			// differ, and the overloads taking currentGroup are used inside a group.
			if (currentGroup == 0) {
				from = new String[] { "_id", "Category", "Visible", "ColorCat", "IconCat" };
				mDbHelper.checkCategoryOrder();
				cursorCats = mDbHelper.fetchGroupsCategories();
			}
			else	{
				from = new String[] { "_id", "SubCat", "Visible", "ColorCat", "IconCat" };
				mDbHelper.checkCategoryOrder(currentGroup);
				cursorCats = mDbHelper.fetchGroupsCategories(currentGroup);
			}
		
			// Managed so the activity deactivates and requeries it across its own stop and
			// restart.
			startManagingCursor(cursorCats);
			SimpleCursorAdapter setCat = new SimpleCursorAdapter(this,
				R.layout.row_cat_set2, cursorCats, from, to);        	
			setListAdapter(setCat);
			     
		    // Handles cursor columns 2, 4, 5 and 6 and returns true so the adapter skips its
		    // default binding for them. columnIndex is the column's index in the cursor, not its
		    // place in from. The cases therefore fire only when the fetch queries return the name
		    // at 2, the tag column at 4, colour at 5 and icon at 6. Column 7 is read directly for
		    // the number shown before the name.
		    class ListBinder implements SimpleCursorAdapter.ViewBinder{
		   
		    	public boolean setViewValue(View view, Cursor cursor, int columnIndex)
			    {	
		    			// Column 0 is the row's _id. Each row button gets it as its R.id.id_Row
		    			// tag, so the click listeners know which row they act on.
		    			long idCat = cursor.getLong(0);
			            switch(columnIndex)
			            {	
					    // For example, with 3 in column 7 and Food in column 2, the title reads
					    // "3. Food".
					    case 2:
					    	{
				  		        TextView cat = (TextView)view;
				  		        cat.setText("" +cursor.getInt(7)+ ". " + cursor.getString(2));
				  		        return true;
					        }
					    // Runs one getNumTags query per bound row. INVISIBLE keeps the image's
					    // space, so rows line up whether or not it shows.
					    case 4:
					    	{
				  		        ImageView iv = (ImageView)view;
				  		        if (mDbHelper.getNumTags(idCat) > 0)
				  		        	iv.setVisibility(View.VISIBLE);
				  		        else
				  		         	iv.setVisibility(View.INVISIBLE);				  		        
				  		        return true;
					    	}
					    // In normal mode the stored colour fills the background under the button15
					    // image, and a tap opens the colour picker. In order mode the same view
					    // becomes the up arrow.
					    case 5:
					    	{					    		
				  		        ImageView tv = (ImageView)view;
				  		        if (!orderOn)
				  		        {
				  		        	int color = cursor.getInt(5);
				  		        	tv.setBackgroundColor(color);
				  		        	tv.setPadding(0, 0, 0, 0); 
				  		        	tv.setImageDrawable(res.getDrawable((R.drawable.button15)));
				  		        	tv.setTag(R.id.id_Row, idCat);
				  		        	tv.setTag(R.id.id_Status, color);
				  		        	tv.setOnClickListener(changeColor);
				  		        }
				  		        else
				  		        {
				  		        	tv.setBackgroundResource(R.drawable.button4b);
				  		        	tv.setImageDrawable(res.getDrawable((R.drawable.arrow_up)));					  		        	
				  		        	tv.setTag(R.id.id_Row, idCat);
				  		        	tv.setOnClickListener(arrowUp);
				  		        	// The first row cannot move up, so its arrow is hidden.
				  		        	// INVISIBLE rather than GONE keeps every row laid out the same
				  		        	// way.
				  		        	if (cursor.getPosition() == 0)
				  		        		tv.setVisibility(View.INVISIBLE);
				  		        	else
				  		        		tv.setVisibility(View.VISIBLE);
				  		        }
				  		        
				  		        return true;
					        }
					    // In normal mode the stored CAT_ICONS index is drawn through getRes, and a
					    // tap opens the icon picker. In order mode the same view becomes the down
					    // arrow.
					    case 6:
					    	{
				  		        ImageView ib = (ImageView)view;  
				  		        if (!orderOn)
				  		        {
				  		        	int icon = cursor.getInt(6);				  		        	
					  		        ib.setImageDrawable(getRes(icon));
					  		        ib.setBackgroundResource(R.drawable.button4b);	
					  		        ib.setTag(R.id.id_Row, idCat);
				  		        	ib.setTag(R.id.id_Status, icon);
				  		        	ib.setOnClickListener(changeIcon);
				  		        }
				  		        else
				  		        {
				  		        	ib.setBackgroundResource(R.drawable.button4b);
				  		        	ib.setImageDrawable(res.getDrawable((R.drawable.arrow_down)));					  		        	
				  		        	ib.setTag(R.id.id_Row, idCat);
				  		        	ib.setOnClickListener(arrowDown);
				  		        	// The last row cannot move down. For example, with four rows,
				  		        	// row 0 hides only its up arrow, row 3 only its down arrow,
				  		        	// and a list of one row hides both.
				  		        	if (cursor.getPosition() == (cursor.getCount() - 1))
				  		        		ib.setVisibility(View.INVISIBLE);
				  		        	else
				  		        		ib.setVisibility(View.VISIBLE);
				  		        }
				  		        
				  		        return true;
					    	}
		            }
		            // Returning false hands columns such as _id to the adapter's default text
		            // binding.
		            return false;
			    }
		    }      
		    setCat.setViewBinder(new ListBinder());
		    
		    // The ListView stays the same across rebuilds while only its adapter changes, so the
		    // long-press menu keeps working on the new rows.
		    registerForContextMenu(getListView());
	}
    
    /**
     * Updates the header to match currentGroup. It must run alongside filldata whenever
     * currentGroup changes, or the title and add button would describe the wrong level.
     */
    private void setData()
    {
    	if (currentGroup == 0)
    	{	
    		tvTitle.setText(res.getString(R.string.categories));
    		bOk.setText(R.string.add_new_category);
    		icon.setVisibility(View.INVISIBLE);
    	}
    	else
    	{	
    		// Loads the group's fields into mDbHelper so CAT_Category can be read next. The header
    		// icon comes from a separate query and goes through getRes like the row icons.
    		mDbHelper.fetchFieldsCategory((int)currentGroup);
    		tvTitle.setText(mDbHelper.CAT_Category);
    		bOk.setText(R.string.add_new_subcategory);    		
    		int iconId = mDbHelper.fetchIconCategory(currentGroup);
    		icon.setBackgroundDrawable(getRes(iconId));
    		icon.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Read from VIBRATION_ACTIVATED only in onCreate, so a changed setting applies the next time
     * this activity is created.
     */
    private boolean vibrationOn = true;
    
    /**
     * Shared by the bottom buttons and the two go-to rows. It gives a 60 ms vibration when
     * enabled, then routes by the tapped view's id.
     */
    private View.OnClickListener callTabs = new View.OnClickListener() {
    	public void onClick(View v) {
    		
    		if (vibrationOn) {
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    			vibe.vibrate(60);
    		 }
    		callTabs(v.getId());
    	}
    };
    
    /**
     * Picks the target screen from the view id, starts it, then finishes this activity, so
     * navigation replaces this screen instead of stacking on top of it. imageButton7 opens a fresh
     * CatSettings, which starts at the group list.
     */
    private void callTabs(int viewId){
    	Intent i = null;
    	
    	switch(viewId)
    	{
    		case R.id.imageButton1:
    			i = new Intent(this, Accounts.class);
    			break;
    		case R.id.imageButton2:
    			i = new Intent(this, Statements.class);
    			break;
    		case R.id.imageButton3:
    			i = new Intent(this, Expenses.class);
    			break;
    		case R.id.imageButton4:
    			i = new Intent(this, Bills.class);
    			break;
    		case R.id.imageButton5:
    			i = new Intent(this, Budget.class);
    			break;
    		case R.id.imageButton6:
    			i = new Intent(this, Projects.class);
    			break;   
    		case R.id.imageButton7:
    			i = new Intent(this, CatSettings.class);
    			break;
    		case R.id.reng_go_to_database:
    			i = new Intent(this, DatabaseInfo.class);
    			break;
    		// Display.getOrientation returns the screen rotation, with 0 for the natural position.
    		// When the screen is rotated, width and height are swapped. For example, a layout
    		// measured at 800 by 480 while rotated is sent as WIDTH 480 and HIGHT 800.
    		case R.id.reng_go_to_chart:
    			int width = 0;
    			int hight = 0;
    			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
    			int orientation=display.getOrientation();
	    		
		    	if(orientation==0){
		    		width = layout.getWidth();
		    		hight = layout.getHeight();
			    }
		    	else{
		    		hight = layout.getWidth();
		    		width = layout.getHeight();
			    } 
    	    	
    			i = new Intent(this, AllGraphs.class);	    		
    			i.putExtra("WIDTH", width);
    	    	i.putExtra("HIGHT", hight);
    			break;
       }
    	
       if (i != null)	this.startActivity(i);
	   this.finish();
    }
    
    /**
     * Back unwinds one step at a time. First it closes an open drop-down, then it leaves a group
     * for the group list. Only at the group list with nothing open does the default action close
     * the screen. Other keys go straight to the default.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showMenuOptions || showMenuTabs)
         	{
         		showMenuOptions = false;
            	showMenuTabs = false;
         		displayMenu.setVisibility(View.GONE);
         	}
            else if (currentGroup > 0)
            {	
        		currentGroup = 0;
        		setData();
				filldata();
            }
            else
            	ret = super.onKeyDown(keyCode, event);
        } else
            ret = super.onKeyDown(keyCode, event);

        return ret;
    }
    
    /**
     * super.onDestroy runs first and closes managed cursors such as cursorCats. Only then is the
     * database closed.
     */
    @Override
	public void onDestroy() {	
		super.onDestroy();
        mDbHelper.closeAll();       
    }
    
    /**
     * Set in onActivityResult and cleared at the end of every onRestart. While it is set,
     * onRestart does not ask for the password.
     */
    private boolean fromOtherActivity = false;
    
    /**
     * When PASSWORD_ACTIVATED is on (default false) and the flag is not set, it starts the
     * password screen with ACTION 1. Its result comes back as ACTION_ENTER_PASSWORD, where a
     * cancel starts it again.
     */
    @Override
	public void onRestart() {	
    	super.onRestart();
    	if (!fromOtherActivity)
    	{
	    	SharedPreferences prefs =
	        PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
	        boolean passwordActivated = prefs.getBoolean("PASSWORD_ACTIVATED",
	        		false);
	        if (passwordActivated)
	        {
	        	Intent i = new Intent(this, EnterPassword.class);
     		    i.putExtra("ACTION", 1);
     		    startActivityForResult(i, ACTION_ENTER_PASSWORD);		        	
	        }
    	}
    	fromOtherActivity = false;
	}
    
    /**
     * Must run after setContentView, since every lookup reads the inflated layout. It must also
     * run before setData, which writes to tvTitle, bOk and icon.
     */
    private void setViews()
    {	
    	bOk = (Button)findViewById(R.id.b_add);
    	bEndOrder = (Button)findViewById(R.id.b_end_order);
    	
    	tvTitle = (TextView) findViewById(R.id.title);
	    icon = (ImageView) findViewById(R.id.icon);
	    
	    bOk.setOnClickListener(addItem);
        bEndOrder.setOnClickListener(endOrder);
	    	    
	    layout = findViewById(R.id.layout);
	    ib1 = (ImageButton)findViewById(R.id.imageButton1);
	   	ib2 = (ImageButton)findViewById(R.id.imageButton2);
	   	ib3 = (ImageButton)findViewById(R.id.imageButton3);
	   	ib4 = (ImageButton)findViewById(R.id.imageButton4);
	  	ib5 = (ImageButton)findViewById(R.id.imageButton5);
	  	ib6 = (ImageButton)findViewById(R.id.imageButton6);
	  	ib7 = (ImageButton)findViewById(R.id.imageButton7);
	   	ib8 = (ImageButton)findViewById(R.id.imageButton8);
	   	ib9 = (ImageButton)findViewById(R.id.imageButton9);
	   	
	    // All nine buttons share one listener, and callTabs tells them apart by view id.
	    ib1.setOnClickListener(callTabs);
	    ib2.setOnClickListener(callTabs);
	    ib3.setOnClickListener(callTabs);
	    ib4.setOnClickListener(callTabs);
	    ib5.setOnClickListener(callTabs);
	    ib6.setOnClickListener(callTabs);
	    ib7.setOnClickListener(callTabs);
	    ib8.setOnClickListener(callTabs);
	    ib9.setOnClickListener(callTabs);
	    
	  	rengGo1 = findViewById(R.id.reng_go_to_chart);
		rengGo2 = findViewById(R.id.reng_go_to_database);
		rengAlpha = findViewById(R.id.reng_alfa);
		rengOrder = findViewById(R.id.reng_order);
		boxGotoMenu = findViewById(R.id.box_goto_menu);
		boxOptionsMenu = findViewById(R.id.box_options_menu);
		tvGotoMenu = (TextView)findViewById(R.id.goto_menu);
		tvOptionsMenu = (TextView)findViewById(R.id.options_menu);
		
		// The two go-to rows reuse the same listener, and their ids have their own cases in
		// callTabs.
		rengGo1.setOnClickListener(callTabs);
		rengGo2.setOnClickListener(callTabs);
		rengAlpha.setOnClickListener(alphabeticOrder);
		rengOrder.setOnClickListener(setOrder);
		mMenuTabs = (ImageButton) findViewById(R.id.menu);
		mMenuOptions = (ImageButton) findViewById(R.id.options);
		
		mMenuTabs.setOnClickListener(callMenuTabs);
		mMenuOptions.setOnClickListener(callMenuOptions);
			
		// Looked up last, then hidden by onCreate right after setViews returns.
		displayMenu = (View)findViewById(R.id.display_menu);
    }
    
    /**
     * Toggles the go-to panel. The shared displayMenu is shown with only the go-to box and label
     * visible, and the next tap hides it again.
     */
    private View.OnClickListener callMenuTabs = new View.OnClickListener() {
    	public void onClick(View v) {
    		
    		showMenuTabs = !showMenuTabs;
    		
    		if (showMenuTabs)
   		    {	
   			    displayMenu.setVisibility(View.VISIBLE);
   			    boxGotoMenu.setVisibility(View.VISIBLE);
   			    boxOptionsMenu.setVisibility(View.GONE);
   			    
   			    tvGotoMenu.setVisibility(View.VISIBLE);
   			    tvOptionsMenu.setVisibility(View.GONE);
   		    }
   		    else
   		    	displayMenu.setVisibility(View.GONE);
    	}
    };
    
    /**
     * Mirror of callMenuTabs for the options panel, which holds the sort and order rows.
     */
    private View.OnClickListener callMenuOptions = new View.OnClickListener() {
    	public void onClick(View v) {
    		
    		showMenuOptions = !showMenuOptions;
    		
    		if (showMenuOptions)
   		    {	
   			    displayMenu.setVisibility(View.VISIBLE);
   			    boxGotoMenu.setVisibility(View.GONE);
   			    boxOptionsMenu.setVisibility(View.VISIBLE);
   			   
   			    tvGotoMenu.setVisibility(View.GONE);
   			    tvOptionsMenu.setVisibility(View.VISIBLE);
   		    }
   		    else
   		    	displayMenu.setVisibility(View.GONE);
    	}
    };
    
	/**
	 * The order of steps matters. The database is opened before setData and filldata query it. The
	 * no-title feature is requested before setContentView, as Android requires. res is set before
	 * setData reads strings from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDbHelper = new DataDbAdapter(this);
		mDbHelper.open();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_cat_settings);
        
        res = getResources();
        
        setViews();
        
        displayMenu.setVisibility(View.GONE);
        setData();
        filldata();
        
        // Shows at most one tip dialog per launch. FIRST_CATEGORY (default true) shows the icon
        // tip on the first launch. FIRST_DELETE is checked only once that tip has been shown, so
        // the delete tip appears on a later launch. Each flag is committed before its dialog
        // opens, so the tip does not appear again on later launches.
        SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Boolean firstTransaction = prefs.getBoolean("FIRST_CATEGORY", true);
        vibrationOn = prefs.getBoolean("VIBRATION_ACTIVATED", true);
        
        if (firstTransaction) {
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.putBoolean("FIRST_CATEGORY", false);
        	editor.commit();
        	
        	Intent i = new Intent(this, CustomDialog.class);
        	i.putExtra("TITLE", res.getString(R.string.changing_icons));
        	i.putExtra("ICON", R.drawable.ktip);
        	i.putExtra("B1", res.getString(R.string.ok));
        	i.putExtra("TEXT", res.getString(R.string.changing_icons_tap_and_hold));
        	startActivity(i);
        }
        else {
            Boolean firstDelete = prefs.getBoolean("FIRST_DELETE", true);
        	
            if (firstDelete)
            {
	        	SharedPreferences.Editor editor = prefs.edit();
	        	editor.putBoolean("FIRST_DELETE", false);
	        	editor.commit();
	        	
	        	Intent i = new Intent(this, CustomDialog.class);
	        	i.putExtra("TITLE", res.getString(R.string.delete));
	        	i.putExtra("ICON", R.drawable.ktip);
	        	i.putExtra("B1", res.getString(R.string.ok));
	        	i.putExtra("TEXT", res.getString(R.string.tap_and_hold_category));
	        	startActivity(i);
            }
        }
	}
}
