/*
 * Saves beans through the ActiveAndroid models and reads them back with the Select, Delete and
 * Update builders, repeating the queries the screens run on menu tiles, stored accounts and cart
 * rows. Each test writes its own rows. The menu test also puts a role and a school into ConfigApp,
 * and the isEnable answers it expects depend on them.
 */
package com.example.wk.activeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.example.wk.activeandroid.query.Delete;
import com.example.wk.activeandroid.query.Select;
import com.example.wk.activeandroid.query.Update;
import com.example.wk.bean.CommodityBean;
import com.example.wk.bean.MenuBean;
import com.example.wk.bean.ShopCartBean;
import com.example.wk.bean.UserBean;
import com.example.wk.util.ConfigApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Runs under AppApplication, whose onCreate calls ActiveAndroid.initialize. */
@RunWith(RobolectricTestRunner.class)
public class ActiveAndroidTest {

	@Test
	public void menuTileIsFoundBySchoolRoleAndItem() {
		// Root 1 matches the role that every saveMenu row gets, and s1 is the current school.
		ConfigApp.getConfig().edit().putInt("root", 1).putString("schoolId", "s1").commit();
		saveMenu(3, 1, "s1");
		saveMenu(4, 0, "s1");
		saveMenu(5, 1, "s2");
		// Each row differs from the stored school and enable state in at most one field: item 4 is
		// disabled and item 5 belongs to s2, so only item 3 is expected to count as enabled.
		assertTrue(MenuBean.isEnable(3));
		assertFalse(MenuBean.isEnable(4));
		assertFalse(MenuBean.isEnable(5));
		List<MenuBean> list = new Select().from(MenuBean.class).execute();
		// A saved row comes back with an id.
		assertNotNull(list.get(0).getId());
		// MainFragment1 clears its school's tiles before saving the new ones
		new Delete().from(MenuBean.class).where("schoolId = ?", "s1").execute();
		assertFalse(MenuBean.isEnable(3));
		// Only the s2 row is left.
		assertEquals(1, new Select().from(MenuBean.class).execute().size());
	}

	@Test
	public void loginReplacesStoredAccount() {
		login("u1", "old");
		login("u2", "other");
		login("u1", "new");
		// u1 is deleted before its second save, so two rows remain and the u1 row carries the
		// latest name.
		assertEquals(2, new Select().from(UserBean.class).execute().size());
		UserBean ub = new Select().from(UserBean.class).where("newuserId = ?", "u1").executeSingle();
		assertEquals("new", ub.getName());
	}

	@Test
	public void cartCountIsUpdated() {
		CommodityBean cb = new CommodityBean();
		cb.setId("c1");
		cb.setPrice(2.5);
		cb.setType(2);
		// CommodityDetailActivity's joinBtn, then ShopCartAdapter's jiaBtn
		ShopCartBean scb = new ShopCartBean(cb, 1, "me");
		// Deleting by user and commodity first keeps one cart row per pair.
		new Delete().from(ShopCartBean.class).where("userId = ? and comId = ?", "me", scb.getComId()).execute();
		scb.save();
		// Reusing the commodity with id c2 gives a second row; the update below matches only c1,
		// so c2 stays at count 1.
		cb.setId("c2");
		new ShopCartBean(cb, 1, "me").save();
		new Update(ShopCartBean.class).set("count = ?", 2).where("userId = ? and comId = ?", "me", "c1").execute();
		ShopCartBean read = new Select().from(ShopCartBean.class).where("userId = ? and comId = ?", "me", "c1").executeSingle();
		assertEquals(2, read.getCount());
		assertEquals(2.5, read.getPrice(), 0);
		assertEquals(2, read.getType());
		ShopCartBean other = new Select().from(ShopCartBean.class).where("comId = ?", "c2").executeSingle();
		assertEquals(1, other.getCount());
	}

	private static void saveMenu(int itemId, int enable, String schoolId) {
		MenuBean mb = new MenuBean();
		mb.itemId = itemId;
		mb.enable = enable;
		mb.role = 1;
		mb.schoolId = schoolId;
		mb.save();
	}

	/** LoginActivity's steps after a successful login. */
	private static void login(String uacId, String name) {
		UserBean ub = new UserBean();
		ub.setName(name);
		ub.setNewuserId(uacId);
		if (new Select().from(UserBean.class).where("newuserId = ?", uacId).executeSingle() != null) {
			new Delete().from(UserBean.class).where("newuserId = ?", uacId).execute();
		}
		ub.save();
	}
}
