package ads.mediation;

/**
 * One row of a menu list. menuId 0 marks a section header; 22 is the notifications row, whose
 * subtitle MenuItemAdapter.updateNotificationCount writes. fragmentClass is the screen a tap opens.
 */
public class MenuListItem {
    public int menuId;
    public String title;
    public String subtitle;
    public String imageUrl;
    public int placeholderResId;
    public Class<?> fragmentClass;

    public MenuListItem(int menuId, String title, Class<?> fragmentClass) {
        this.menuId = menuId;
        this.title = title;
        this.fragmentClass = fragmentClass;
    }
}
