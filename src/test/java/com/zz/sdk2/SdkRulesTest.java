/*
 * Unit tests for the SDK's helpers, with no screens involved: how result objects read the server's
 * status JSON, the codes check_account gives for account names, the rate limit Utils puts on
 * repeated commits, and RepositoryIDUtil's handing back of stored objects by id. Clock movement
 * uses ShadowSystemClock.
 */
package com.zz.sdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zz.sdk2.result.ResultChangePwd;
import com.zz.sdk2.result.ResultLogin;
import com.zz.sdk2.result.ResultRegister;
import com.zz.sdk2.util.RepositoryIDUtil;
import com.zz.sdk2.util.UserUtil;
import com.zz.sdk2.util.Utils;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void resultsReadTheServersStatus() throws Exception {
		ResultLogin none = new ResultLogin();
		// Before parseJson a result is neither used nor successful.
		assertFalse(none.isUsed() || none.isSuccess());

		ResultLogin noCode = new ResultLogin();
		noCode.parseJson(new JSONObject("{\"status\":0}"));
		// Status 0 without a code marks a login as used but not successful, while a password
		// change succeeds on status 0 alone.
		assertTrue(noCode.isUsed());
		assertFalse(noCode.isSuccess());
		ResultChangePwd changed = new ResultChangePwd();
		changed.parseJson(new JSONObject("{\"status\":0}"));
		assertTrue(changed.isSuccess());

		ResultLogin wrong = new ResultLogin();
		wrong.parseJson(new JSONObject("{\"status\":2}"));
		assertEquals(2, wrong.getCodeNumber());
		// Without err_code and err_desc, the description comes from the status: 2 gives the
		// wrong-password text and -1 the unknown-error text.
		assertNull(wrong.getErrCode());
		assertEquals("密码错误", wrong.getErrDesc());
		ResultLogin unknown = new ResultLogin();
		unknown.parseJson(new JSONObject("{\"status\":-1}"));
		assertEquals("未知错误", unknown.getErrDesc());

		ResultRegister described = new ResultRegister();
		described.parseJson(new JSONObject("{\"status\":2,\"err_code\":\"E9\",\"err_desc\":\"busy\"}"));
		// err_code and err_desc given in the JSON are read as they are; status 2 on a register
		// result also marks the account as existing.
		assertEquals("E9 busy", described.getErrCode() + " " + described.getErrDesc());
		assertTrue(described.isExistent());
	}

	@Test
	public void accountRules() {
		// Expected codes, in order: null and empty give -1, five characters 1, "abc_12" and twenty
		// characters 0, twenty-one characters 3, and a '-' 2.
		assertEquals(Arrays.asList(-1, -1, 1, 0, 0, 3, 2), Arrays.asList(UserUtil.check_account(null),
				UserUtil.check_account(""), UserUtil.check_account("abcde"), UserUtil.check_account("abc_12"),
				UserUtil.check_account("a2345678901234567890"), UserUtil.check_account("a23456789012345678901"),
				UserUtil.check_account("abc-12")));
	}

	@Test
	public void commitsAreLimitedToOneInTheWindow() {
		long[] record = new long[2];
		// One window of 500 ms with a record of two slots, checked for slot 1.
		long[] window = { 500 };
		assertTrue(Utils.OperateFreq_check_and_mark(record, window, 1));
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		// 300 ms after the accepted commit a second one is refused; at 500 ms it is accepted
		// again.
		assertFalse(Utils.OperateFreq_check_and_mark(record, window, 1));
		ShadowSystemClock.advanceBy(Duration.ofMillis(200));
		assertTrue(Utils.OperateFreq_check_and_mark(record, window, 1));
	}

	@Test
	public void repositoryHandsEachObjectOutOnceAndOnlyAsItsType() {
		Object listener = new Object();
		// An entered object gets a positive id; asking for it as the wrong type gives null.
		long id = RepositoryIDUtil.entry(listener);
		assertTrue(id > 0);
		assertNull(RepositoryIDUtil.out(id, String.class));
		// After a second entry, the object comes back once under its own type and a repeated read
		// gives null.
		long again = RepositoryIDUtil.entry(listener);
		assertSame(listener, RepositoryIDUtil.out(again, Object.class));
		assertNull(RepositoryIDUtil.out(again, Object.class));
	}
}
