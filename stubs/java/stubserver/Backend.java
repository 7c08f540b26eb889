// Stand-in for the app's back end (not the real server): the in-memory state, seeded from
// stubs/seed.json, and one method per call of the app's BaseService, computed from what was sent.
// Amounts are fen (sent as strings), rates fractions (0.085 = 8.5%).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Backend {

    // ---- state; the same classes give the shape of seed.json ----
    static class Param { String code, value; }
    static class City { String cityCode, cityName; }
    static class Province { String provinceCode, provinceName; List<City> cities; }
    static class Bank { String bankCode, bankName; }
    static class Banner { String path, redirectUrl; }
    static class Product {
        String id, name, shelveDate, endDate;
        int type, status, deadline, redPacketLimit;
        double rate, platformAddRate;
        long minQuota, maxQuota, targetAmount, collectedAmount;
    }
    static class Coupon {
        String id, phone, name, overdueDate;
        int type, status, dayLimit, productDeadlineMin, productDeadlineMax;
        long amount, orderFormAmountMin;
        double rate;
    }
    static class Investment { String id, phone, productId, createDate; long amount; double rate; int daysAgo; }
    static class Trance { String phone, dealName, createDate; int dealType; long amount; }
    static class Message { String id, phone, title, content, createDate; }
    static class Invite { String inviter, phone, createDate; long reward; }
    static class Feedback { String phone, content, image, createDate; }
    static class Account {
        String phone, password, uuid, realname, idCard, avatarPath, createDate;
        String bankName, bankCode, bankNumber, provinceCode, cityCode, bankPhone;
        int attestation;
        boolean authorized;
        long balance;
        List<Investment> investments; // seed only
        List<Coupon> coupons;         // seed only
        List<Message> messages;       // seed only
    }
    static class Seed {
        List<Param> params;
        int withdrawalsPerDay;
        double walletRate;
        long inviteReward;
        String newestVersion, apkPath;
        Banner splash;
        List<Banner> banners;
        Map<String, String> images;
        List<Province> provinces;
        List<Bank> banks;
        List<Product> products;
        List<Message> messages;
        List<Coupon> newUserCoupons;
        List<Account> accounts;
    }

    /** An HTML answer of one of the back end's web pages. */
    static class Page {
        final int status;
        final String body;

        Page(int status, String title, String text) {
            this.status = status;
            this.body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                    + esc(title) + "</h3>" + text + "</body></html>";
        }
    }

    private static final String LOGIN = "请先登录";

    final Seed seed;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();      // token -> phone
    final Map<String, String> smsCodes = new HashMap<>();    // phone -> last code
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();       // uploaded images, served at /files/<name>
    final List<Coupon> coupons = new ArrayList<>();
    final List<Investment> investments = new ArrayList<>();
    final List<Trance> trances = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Invite> invites = new ArrayList<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 1000;

    Backend(Seed seed) {
        this.seed = seed;
        for (Product p : seed.products) {
            products.put(p.id, p);
        }
        messages.addAll(seed.messages);
        for (Account a : seed.accounts) {
            a.createDate = a.createDate == null ? daysAgo(365) : a.createDate;
            accounts.put(a.phone, a);
            grantNewUserCoupons(a);
            if (a.coupons != null) {
                for (Coupon c : a.coupons) {
                    c.id = id();
                    c.phone = a.phone;
                    coupons.add(c);
                }
            }
            if (a.balance > 0) {
                trance(a.phone, 1, "充值", a.balance, a.createDate);
            }
            if (a.investments != null) {
                for (Investment i : a.investments) {
                    Product p = products.get(i.productId);
                    i.id = id();
                    i.phone = a.phone;
                    i.rate = Math.round((p.rate + p.platformAddRate) * 1e6) / 1e6;
                    i.createDate = daysAgo(i.daysAgo);
                    investments.add(i);
                    trance(a.phone, 2, "投资" + p.name, i.amount, i.createDate);
                }
            }
            if (a.messages != null) {
                for (Message m : a.messages) {
                    m.id = id();
                    m.phone = a.phone;
                    messages.add(m);
                }
            }
            a.investments = null;
            a.coupons = null;
            a.messages = null;
        }
    }

    // ---- accounts ----
    Object getSMS(Req r) {
        String phone = r.p("phone");
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号格式错误");
        }
        if (r.p("imageCode").isEmpty()) {
            return fail("请输入图形验证码");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // The code is printed to standard output and not sent by SMS, unlike the real back end,
        // which texts it to the phone as the reply says.
        System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
        return ok("短信发送成功");
    }

    Object toRegister(Req r) {
        String phone = r.p("phone");
        String password = r.p("password");
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号格式错误");
        }
        if (accounts.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        String refused = codeAndPasswordRefusal(phone, r.p("smsCode"), password);
        if (refused != null) {
            return fail(refused);
        }
        smsCodes.remove(phone);
        createAccount(phone, password);
        return ok("注册成功");
    }

    Object oathToken(Req r) {
        Account a = accounts.get(r.p("username"));
        if (a == null || !a.password.equals(r.p("password"))) {
            return fail("手机号或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.phone);
        return ok("登录成功", "access_token", token);
    }

    Object updatePass(Req r) {
        String phone = r.p("phone");
        String password = r.p("password");
        Account a = accounts.get(phone);
        if (a == null) {
            return fail("该手机号未注册");
        }
        String refused = codeAndPasswordRefusal(phone, r.p("smsCode"), password);
        if (refused != null) {
            return fail(refused);
        }
        smsCodes.remove(phone);
        a.password = password;
        return ok("修改成功");
    }

    Object getUserDatail(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        // the figures as the screens label them: UserFragment 总资产/可用余额/昨日收益/累计收益,
        // UserAssetsActivity 总资产/可用余额/提现中 (poolFreeze)/待收本金 (poolProfit)/待收收益 (todayIncome)
        long[] f = figures(u);
        String total = s(u.balance + f[5] + f[0]);
        Map<String, Object> property = m("totalAmount", total, "poolAmount", s(u.balance),
                "poolFreeze", s(f[5]), "poolProfit", s(f[0]), "poolTotalAmount", total);
        Map<String, Object> userVO = m("phone", u.phone, "realname", u.realname, "uuid", u.uuid, "attestation", u.attestation,
                "remainingWithdrawals", remainingWithdrawals(u), "avatarPath", u.avatarPath);
        return ok("成功", "userVO", userVO, "propertyVO", property, "todayIncome", s(f[4]),
                "yesterDayIncome", s(f[2]), "totalIncome", s(f[1] + f[3]));
    }

    Object getWalletDatail(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        long[] f = figures(u);
        return ok("成功", "totalIncome", s(f[1] + f[3]), "rate", seed.walletRate);
    }

    Object upAvatar(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        Req.Upload f = r.files.get("uploadfile");
        if (f == null || f.bytes.length == 0) {
            return fail("请选择头像图片");
        }
        u.avatarPath = store(r, f, "avatar");
        return ok("头像上传成功", "avatar", u.avatarPath);
    }

    // ---- verification and bank card ----
    Object getProvinces(Req r) {
        List<Object> list = new ArrayList<>();
        for (Province p : seed.provinces) {
            list.add(m("provinceCode", p.provinceCode, "provinceName", p.provinceName));
        }
        return ok("成功", "thirdpayFuiouCityVOS", list);
    }

    Object getCity(Req r) {
        for (Province p : seed.provinces) {
            if (p.provinceCode.equals(r.p("provinceCode"))) {
                return ok("成功", "thirdpayFuiouCityVOS", p.cities);
            }
        }
        return fail("请选择正确的省份");
    }

    Object getBankList(Req r) {
        return ok("成功", "thirdpayFuiouBankCodeSupportVOs", seed.banks);
    }

    Object bindBank(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        if (u.attestation == 1) {
            return fail("您已完成实名认证");
        }
        for (String name : Arrays.asList("realName", "idCard", "phone", "cityCode", "bankCode", "bankName", "bankNumber")) {
            if (r.p(name).trim().isEmpty()) {
                return fail("以上信息不完全，请认真填写");
            }
        }
        if (!idCardOk(r.p("idCard"))) {
            return fail("身份证号输入不正确");
        }
        if (!r.p("phone").matches("1\\d{10}")) {
            return fail("手机号输入不正确");
        }
        String provinceCode = null;
        for (Province p : seed.provinces) {
            for (City c : p.cities) {
                provinceCode = c.cityCode.equals(r.p("cityCode")) ? p.provinceCode : provinceCode;
            }
        }
        if (provinceCode == null) {
            return fail("请选择正确的开户行城市");
        }
        boolean bankOk = false;
        for (Bank b : seed.banks) {
            bankOk |= b.bankCode.equals(r.p("bankCode")) && b.bankName.equals(r.p("bankName"));
        }
        if (!bankOk) {
            return fail("请选择正确的银行");
        }
        if (!r.p("bankNumber").matches("\\d{12,19}")) {
            return fail("银行卡号输入不正确");
        }
        u.realname = r.p("realName").trim();
        u.idCard = r.p("idCard").toUpperCase();
        u.bankPhone = r.p("phone");
        u.provinceCode = provinceCode;
        u.cityCode = r.p("cityCode");
        u.bankCode = r.p("bankCode");
        u.bankName = r.p("bankName");
        u.bankNumber = r.p("bankNumber");
        u.attestation = 1;
        return ok("绑定成功");
    }

    Object getUserBank(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        if (u.bankNumber == null) {
            return m("code", 0, "msg", "您还未绑定银行卡", "userBankVOs", new ArrayList<>());
        }
        return ok("成功", "userBankVOs", Collections.singletonList(m("bankName", u.bankName, "bankNumber", u.bankNumber)));
    }

    // ---- products and investing ----
    Object getHomePageData(Req r) {
        List<Object> banners = new ArrayList<>();
        for (Banner b : seed.banners) {
            banners.add(m("path", r.url(b.path), "redirectUrl", r.url(b.redirectUrl)));
        }
        List<Object> list = new ArrayList<>();
        for (int type = 1; type <= 2; type++) {
            for (Product p : products.values()) {
                if (p.status == 1 && p.type == type) {
                    list.add(productVO(p));
                }
            }
        }
        return ok("成功", "bannerVOs", banners, "productVOs", list);
    }

    Object getProductList(Req r) {
        List<Product> list = new ArrayList<>();
        try {
            for (Product p : products.values()) {
                if ((r.p("name").isEmpty() || p.name.contains(r.p("name")))
                        && (r.p("status").isEmpty() || p.status == Integer.parseInt(r.p("status")))
                        && (r.p("minDays").isEmpty() || p.deadline >= Integer.parseInt(r.p("minDays")))
                        && (r.p("maxDays").isEmpty() || p.deadline <= Integer.parseInt(r.p("maxDays")))
                        && (r.p("minRate").isEmpty() || p.rate >= Double.parseDouble(r.p("minRate")) - 1e-9)
                        && (r.p("maxRate").isEmpty() || p.rate <= Double.parseDouble(r.p("maxRate")) + 1e-9)) {
                    list.add(p);
                }
            }
        } catch (NumberFormatException e) {
            return fail("筛选条件不正确");
        }
        // on-sale first, then earning, then repaid
        Collections.sort(list, new Comparator<Product>() {
            @Override
            public int compare(Product a, Product b) {
                return b.status - a.status;
            }
        });
        List<Object> vos = new ArrayList<>();
        for (Product p : list) {
            vos.add(productVO(p));
        }
        return ok("成功", "investmentPageVO", page(vos, r.i("page", 1), 20));
    }

    Object getProductDetailData(Req r) {
        Product p = products.get(r.p("productId"));
        return p == null ? fail("产品不存在") : ok("成功", "productVO", productVO(p));
    }

    Object getProductRecord(Req r) {
        Product p = products.get(r.p("productId"));
        if (p == null) {
            return fail("产品不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Investment i : newestFirst(investments)) {
            if (i.productId.equals(p.id)) {
                list.add(m("phone", mask(i.phone), "amount", s(i.amount), "createDate", i.createDate));
            }
        }
        return ok("成功", "investmentPageVO", page(list, r.i("page", 1), r.i("size", 20)));
    }

    Object getproductCanUseCoupon(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        Product p = products.get(r.p("productId"));
        if (p == null) {
            return fail("产品不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Coupon c : coupons) {
            if (c.phone.equals(u.phone) && fits(c, p)) {
                list.add(couponVO(c));
            }
        }
        return ok("成功", "userRedPacketVOs", list);
    }

    Map<String, Object> applyProduct(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        Product p = products.get(r.p("productId"));
        if (p == null) {
            return fail("产品不存在");
        }
        if (p.status != 1) {
            return fail("该产品已停止购买");
        }
        if (u.attestation != 1) {
            return fail("请先实名认证");
        }
        long amount = fen(r.p("amount"));
        if (amount <= 0) {
            return fail("购买金额不正确");
        }
        Coupon c = null;
        if (!r.p("redPacketId").isEmpty()) {
            c = coupon(u, r.p("redPacketId"));
            if (c == null || !fits(c, p)) {
                return fail("该红包不可用于此产品");
            }
        }
        long principal = amount + (c != null && c.type != 20 ? c.amount : 0);
        if (amount > u.balance) {
            return fail("钱包余额不足");
        }
        if (amount > p.maxQuota) {
            return fail("不能超过单笔可购金额!");
        }
        if (principal > p.targetAmount - p.collectedAmount) {
            return fail("不能超过剩余可购金额!");
        }
        if (principal < p.minQuota) {
            return fail("不能小于起投金额");
        }
        if (c != null && amount < c.orderFormAmountMin) {
            return fail("投资金额未达到红包使用条件");
        }
        u.balance -= amount;
        p.collectedAmount += principal;
        if (p.collectedAmount >= p.targetAmount) {
            p.status = 0;
        }
        Investment i = new Investment();
        i.id = id();
        i.phone = u.phone;
        i.productId = p.id;
        i.amount = principal;
        i.rate = Math.round((p.rate + p.platformAddRate + (c != null && c.type == 20 ? c.rate : 0)) * 1e6) / 1e6;
        i.createDate = now();
        investments.add(i);
        if (c != null) {
            c.status = 3;
        }
        trance(u.phone, 2, "投资" + p.name, amount, now());
        message(u.phone, "投资成功", "您已成功投资" + p.name + "，投资金额" + yuan(principal) + "元。");
        return ok("购买成功");
    }

    // ---- money ----
    Object useMoneyRed(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        Coupon c = coupon(u, r.p("redPacketId"));
        if (c == null || c.type != 30) {
            return fail("红包不存在");
        }
        if (status(c) == 3) {
            return fail("该红包已领取");
        }
        if (status(c) == -1) {
            return fail("该红包已过期");
        }
        c.status = 3;
        u.balance += c.amount;
        trance(u.phone, 3, c.name, c.amount, now());
        return ok("领取成功");
    }

    Object isAuthorized(Req r) {
        Account a = accounts.get(r.p("mobile"));
        if (a == null) {
            return fail("用户不存在");
        }
        if (!"9".equals(r.p("interfaceType"))) {
            return fail("不支持的授权类型");
        }
        return ok("成功", "isAuthorized", a.authorized ? "1" : "2");
    }

    Object withdrawMoney(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        long amount = fen(r.p("amount"));
        if (amount <= 0) {
            return fail("提现金额不正确");
        }
        if (u.bankNumber == null) {
            return fail("请先绑定银行卡");
        }
        if (!u.authorized) {
            return fail("请先完成提现授权");
        }
        if (remainingWithdrawals(u) <= 0) {
            return fail("今日提现次数已经用完");
        }
        if (amount > u.balance) {
            return fail("提现金额不足");
        }
        u.balance -= amount;
        trance(u.phone, -2, "提现", amount, now());
        message(u.phone, "提现申请成功", "您申请提现" + yuan(amount) + "元到尾号" + u.bankNumber.substring(u.bankNumber.length() - 4) + "的银行卡。");
        return ok("提现申请成功");
    }

    Object getTranceDetail(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        if (!r.p("dealType").matches("(-?\\d{1,9})?")) {
            return fail("交易类型不正确");
        }
        List<Trance> all = new ArrayList<>(trances);
        Collections.reverse(all);
        List<Object> list = new ArrayList<>();
        for (Trance t : all) {
            if (t.phone.equals(u.phone) && (r.p("dealType").isEmpty() || t.dealType == Integer.parseInt(r.p("dealType")))) {
                list.add(m("dealType", t.dealType, "dealName", t.dealName, "amount", s(t.amount), "createDate", t.createDate));
            }
        }
        return ok("成功", "userAssetsRecordVOPage", page(list, r.i("page", 1), r.i("size", 20)));
    }

    Object getUserInvestRecordData(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        Set<Integer> wanted = new HashSet<>();
        try {
            for (String st : r.p("status").split(",")) {
                if (!st.trim().isEmpty()) {
                    wanted.add(Integer.parseInt(st.trim()));
                }
            }
        } catch (NumberFormatException e) {
            return fail("状态不正确");
        }
        long inProgress = 0;
        List<Object> list = new ArrayList<>();
        for (Investment i : newestFirst(investmentsOf(u.phone))) {
            Product p = product(i);
            inProgress += finished(i) ? 0 : i.amount;
            if (wanted.isEmpty() || wanted.contains(status(i))) {
                list.add(m("productName", p.name, "amount", s(i.amount), "rate", i.rate, "deadline", p.deadline, "income", s(income(i)),
                        "createDate", i.createDate, "endDate", date(parse(i.createDate).getTime() + p.deadline * 86400000L), "status", status(i)));
            }
        }
        return ok("成功", "totalAmount", s(inProgress), "orderFormVOs", page(list, r.i("page", 1), r.i("size", 20)));
    }

    Object getRedPacketList(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        List<Object> list = new ArrayList<>();
        for (Coupon c : coupons) {
            if (c.phone.equals(u.phone) && (r.p("type").isEmpty() || r.p("type").equals("" + c.type))
                    && (r.p("status").isEmpty() || r.p("status").equals("" + status(c)))) {
                list.add(couponVO(c));
            }
        }
        return ok("成功", "userRedPacketVOs", page(list, r.i("page", 1), r.i("size", 20)));
    }

    Object getInviteRecordeBean(Req r) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        long total = 0;
        List<Object> list = new ArrayList<>();
        for (int k = invites.size() - 1; k >= 0; k--) {
            Invite v = invites.get(k);
            if (v.inviter.equals(u.phone)) {
                total += v.reward;
                list.add(m("phone", mask(v.phone), "createDate", v.createDate, "rewardAmount", s(v.reward)));
            }
        }
        return ok("成功", "totalRewardAmount", s(total), "beInvitedUserPage", page(list, r.i("page", 1), r.i("size", 10)));
    }

    // ---- others ----
    Object getSystem(Req r) {
        List<Object> list = new ArrayList<>();
        for (Param p : seed.params) {
            list.add(m("code", p.code, "value", r.url(p.value)));
        }
        return ok("成功", "sysParamVOs", list);
    }

    Object getSystemMessage(Req r) {
        String phone = null;
        if ("user".equals(r.p("type"))) {
            Account u = user(r);
            if (u == null) {
                return fail(LOGIN);
            }
            phone = u.phone;
        }
        List<Message> all = new ArrayList<>(messages);
        Collections.sort(all, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                return b.createDate.compareTo(a.createDate);
            }
        });
        List<Object> list = new ArrayList<>();
        for (Message msg : all) {
            String day = msg.createDate.substring(0, 10);
            if ((phone == null ? msg.phone == null : phone.equals(msg.phone))
                    && (r.p("startDate").isEmpty() || day.compareTo(r.p("startDate")) >= 0)
                    && (r.p("endDate").isEmpty() || day.compareTo(r.p("endDate")) <= 0)) {
                list.add(m("id", msg.id, "title", msg.title, "content", msg.content, "createDate", msg.createDate));
            }
        }
        return ok("成功", "msgPageVO", page(list, r.i("page", 1), r.i("size", 20)));
    }

    Object feedBackNoImg(Req r) {
        return feedback(r, null);
    }

    Object feedBackWithImg(Req r) {
        Req.Upload f = r.files.get("uploadfile");
        if (f == null || f.bytes.length == 0) {
            return fail("请选择图片");
        }
        return feedback(r, f);
    }

    private Object feedback(Req r, Req.Upload image) {
        Account u = user(r);
        if (u == null) {
            return fail(LOGIN);
        }
        if (r.p("content").trim().isEmpty()) {
            return fail("反馈内容不能为空");
        }
        Feedback f = new Feedback();
        f.phone = u.phone;
        f.content = r.p("content").trim();
        f.image = image == null ? null : store(r, image, "feedback");
        f.createDate = now();
        feedbacks.add(f);
        return ok("提交成功");
    }

    Object updateApk(Req r) {
        if (!"ANDROID_VERSION".equals(r.p("os"))) {
            return fail("不支持的系统类型");
        }
        if (compareVersions(seed.newestVersion, r.p("versionName")) > 0) {
            return ok("发现新版本" + seed.newestVersion, "downLoadUrl", r.server + "/" + seed.apkPath);
        }
        return m("code", 0, "msg", "已是最新版本");
    }

    Object getSplashImg(Req r) {
        return ok("成功", "path", r.url(seed.splash.path), "redirectUrl", r.url(seed.splash.redirectUrl));
    }

    // ---- the back end's web pages ----
    Page recharge(Req r) {
        if (!"3".equals(r.p("interfaceType"))) {
            return new Page(400, "充值失败", "接口类型不正确");
        }
        Account a = accounts.get(r.p("mobile"));
        if (a == null) {
            return new Page(400, "充值失败", "用户不存在");
        }
        if (!r.p("access_token").isEmpty() && !a.phone.equals(tokens.get(r.p("access_token")))) {
            return new Page(400, "充值失败", LOGIN);
        }
        long amount = fen(r.p("amount"));
        if (amount <= 0) {
            return new Page(400, "充值失败", "充值金额不正确");
        }
        a.balance += amount;
        trance(a.phone, 1, "充值", amount, now());
        String order = "";
        if (!r.p("productId").isEmpty() && !r.p("orderAmount").isEmpty()) {
            // A recharge before investing names the order to place once the money is in.
            r.params.put("amount", r.p("orderAmount"));
            r.params.put("redPacketId", r.p("userRedPacketIds"));
            Map<String, Object> placed = applyProduct(r);
            order = "<p>" + (placed.get("code").equals(1) ? "投资成功：" : "投资未成功：") + esc((String) placed.get("msg")) + "</p>";
        }
        return new Page(200, "充值成功", "<p>充值金额：" + yuan(amount) + "元</p>" + order + "<p>账户余额：" + yuan(a.balance) + "元</p>");
    }

    Page authorize(Req r) {
        Account a = accounts.get(r.p("mobile"));
        if (!"9".equals(r.p("interfaceType")) || a == null) {
            return new Page(400, "授权失败", "用户不存在或授权类型不正确");
        }
        a.authorized = true;
        return new Page(200, "授权成功", "<p>手机号" + mask(a.phone) + "已完成提现授权，请返回继续提现。</p>");
    }

    Page inviteRegister(Req r) {
        Account inviter = null;
        for (Account a : accounts.values()) {
            inviter = a.uuid.equals(r.p("invateCode")) ? a : inviter;
        }
        if (inviter == null) {
            return new Page(400, "注册失败", "邀请码无效");
        }
        String phone = r.p("phone");
        String password = r.p("password");
        if (phone.isEmpty()) {
            return new Page(200, "注册领红包", "<form method=\"get\" action=\"register\"><input type=\"hidden\" name=\"invateCode\" value=\""
                    + esc(inviter.uuid) + "\"><p><input name=\"phone\" placeholder=\"手机号\"></p><p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p>"
                    + "<p><button type=\"submit\">注册</button></p></form>");
        }
        if (!phone.matches("1\\d{10}")) {
            return new Page(400, "注册失败", "手机号格式错误");
        }
        if (accounts.containsKey(phone)) {
            return new Page(400, "注册失败", "该手机号已注册");
        }
        if (password.length() < 6 || password.length() > 20) {
            return new Page(400, "注册失败", "密码长度应为6-20位");
        }
        createAccount(phone, password);
        Invite v = new Invite();
        v.inviter = inviter.phone;
        v.phone = phone;
        v.reward = seed.inviteReward;
        v.createDate = now();
        invites.add(v);
        inviter.balance += v.reward;
        trance(inviter.phone, 3, "邀请奖励", v.reward, now());
        return new Page(200, "注册成功", "<p>" + mask(phone) + "注册成功，新手红包已发放，请下载App登录。</p>");
    }

    // ---- helpers ----
    private Account createAccount(String phone, String password) {
        Account a = new Account();
        a.phone = phone;
        a.password = password;
        a.createDate = now();
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        do {
            StringBuilder b = new StringBuilder();
            for (int k = 0; k < 6; k++) {
                b.append(chars.charAt(random.nextInt(chars.length())));
            }
            a.uuid = b.toString();
        } while (inviteCodeUsed(a.uuid));
        accounts.put(phone, a);
        grantNewUserCoupons(a);
        message(phone, "注册成功", "欢迎注册，新手红包和加息券已发放，请到“我的奖励”中查看。");
        return a;
    }

    private boolean inviteCodeUsed(String code) {
        for (Account a : accounts.values()) {
            if (code.equals(a.uuid)) {
                return true;
            }
        }
        return false;
    }

    private void grantNewUserCoupons(Account a) {
        for (Coupon t : seed.newUserCoupons) {
            Coupon c = new Coupon();
            c.id = id();
            c.phone = a.phone;
            c.name = t.name;
            c.type = t.type;
            c.amount = t.amount;
            c.rate = t.rate;
            c.dayLimit = t.dayLimit;
            c.orderFormAmountMin = t.orderFormAmountMin;
            c.productDeadlineMin = t.productDeadlineMin;
            c.productDeadlineMax = t.productDeadlineMax;
            c.status = 1;
            c.overdueDate = date(System.currentTimeMillis() + t.dayLimit * 86400000L);
            coupons.add(c);
        }
    }

    /** Why a register or password change is refused (wrong SMS code, bad password length), or null. */
    private String codeAndPasswordRefusal(String phone, String smsCode, String password) {
        if (!smsOk(phone, smsCode)) {
            return "短信验证码错误";
        }
        return password.length() < 6 || password.length() > 20 ? "密码长度应为6-20位" : null;
    }

    private boolean smsOk(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private Account user(Req r) {
        String phone = tokens.get(r.p("access_token"));
        return phone == null ? null : accounts.get(phone);
    }

    private Coupon coupon(Account u, String id) {
        for (Coupon c : coupons) {
            if (c.id.equals(id) && c.phone.equals(u.phone)) {
                return c;
            }
        }
        return null;
    }

    /** A coupon fits a product when unused, not a cash red packet, allowed by the product and in its term range. */
    private boolean fits(Coupon c, Product p) {
        return status(c) == 1 && c.type != 30 && p.redPacketLimit > 0
                && p.deadline >= c.productDeadlineMin && p.deadline <= c.productDeadlineMax;
    }

    private int status(Coupon c) {
        return c.status == 1 && c.overdueDate.compareTo(now()) < 0 ? -1 : c.status;
    }

    private Map<String, Object> couponVO(Coupon c) {
        return m("id", c.id, "status", status(c), "overdueDate", c.overdueDate, "redPacketVO", m("name", c.name, "type", c.type,
                "amount", s(c.amount), "rate", c.rate, "dayLimit", c.dayLimit, "redPacketRuleVO", m("orderFormAmountMin", s(c.orderFormAmountMin),
                        "productDeadlineMin", c.productDeadlineMin, "productDeadlineMax", c.productDeadlineMax)));
    }

    private Map<String, Object> productVO(Product p) {
        return m("id", p.id, "name", p.name, "rate", p.rate, "platformAddRate", p.platformAddRate, "deadline", p.deadline,
                "minQuota", s(p.minQuota), "maxQuota", s(p.maxQuota), "remainAmount", s(p.targetAmount - p.collectedAmount),
                "collectedAmount", s(p.collectedAmount), "targetAmount", s(p.targetAmount), "redPacketLimit", p.redPacketLimit,
                "shelveDate", p.shelveDate, "endDate", p.endDate, "type", p.type, "productEasyStatus", m("value", p.status),
                "productShowVO", m("productId", p.id));
    }

    /**
     * {principal in progress, interest of repaid investments, yesterday's interest, interest accrued so far,
     * interest still to come from investments in progress, withdrawals applied for today (still on their way)}.
     */
    private long[] figures(Account u) {
        long[] f = new long[6];
        String day = now().substring(0, 10);
        for (Investment i : investmentsOf(u.phone)) {
            if (finished(i)) {
                f[1] += income(i);
            } else {
                f[0] += i.amount;
                f[2] += i.createDate.substring(0, 10).compareTo(day) < 0 ? daily(i) : 0;
                f[3] += daily(i) * Math.min(daysSince(i.createDate), product(i).deadline);
                f[4] += income(i);
            }
        }
        for (Trance t : trances) {
            f[5] += t.phone.equals(u.phone) && t.dealType == -2 && t.createDate.startsWith(day) ? t.amount : 0;
        }
        return f;
    }

    private Product product(Investment i) {
        return products.get(i.productId);
    }

    /** 4 = raising, 6 = earning, 8 = repaid, following the product's status 1 / 0 / -1. */
    private int status(Investment i) {
        int s = product(i).status;
        return s == 1 ? 4 : s == 0 ? 6 : 8;
    }

    private boolean finished(Investment i) {
        return status(i) == 8;
    }

    private long income(Investment i) {
        return (long) Math.floor(i.amount * i.rate * product(i).deadline / 365);
    }

    private long daily(Investment i) {
        return (long) Math.floor(i.amount * i.rate / 365);
    }

    private List<Investment> investmentsOf(String phone) {
        List<Investment> list = new ArrayList<>();
        for (Investment i : investments) {
            if (i.phone.equals(phone)) {
                list.add(i);
            }
        }
        return list;
    }

    private static List<Investment> newestFirst(List<Investment> list) {
        List<Investment> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<Investment>() {
            @Override
            public int compare(Investment a, Investment b) {
                return b.createDate.compareTo(a.createDate);
            }
        });
        return sorted;
    }

    private int remainingWithdrawals(Account u) {
        int done = 0;
        for (Trance t : trances) {
            done += t.phone.equals(u.phone) && t.dealType == -2 && t.createDate.startsWith(now().substring(0, 10)) ? 1 : 0;
        }
        return Math.max(0, seed.withdrawalsPerDay - done);
    }

    private void trance(String phone, int dealType, String dealName, long amount, String createDate) {
        Trance t = new Trance();
        t.phone = phone;
        t.dealType = dealType;
        t.dealName = dealName;
        t.amount = amount;
        t.createDate = createDate;
        trances.add(t);
    }

    private void message(String phone, String title, String content) {
        Message msg = new Message();
        msg.id = id();
        msg.phone = phone;
        msg.title = title;
        msg.content = content;
        msg.createDate = now();
        messages.add(msg);
    }

    private String store(Req r, Req.Upload f, String prefix) {
        String ext = f.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
        String name = prefix + "-" + id() + ext;
        files.put(name, f.bytes);
        return r.server + "/files/" + name;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    static boolean idCardOk(String id) {
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) {
            sum += (id.charAt(k) - '0') * w[k];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = num(k < x.length ? x[k] : "0") - num(k < y.length ? y[k] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        return s.matches("\\d{1,9}") ? Integer.parseInt(s) : 0;
    }

    /** A whole number of fen, or -1. */
    static long fen(String s) {
        return s.matches("\\d{1,15}") ? Long.parseLong(s) : -1;
    }

    static String s(long fen) {
        return String.valueOf(fen);
    }

    static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String now() {
        return date(System.currentTimeMillis());
    }

    static String daysAgo(int days) {
        return date(System.currentTimeMillis() - days * 86400000L);
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    static long daysSince(String date) {
        return (System.currentTimeMillis() - parse(date).getTime()) / 86400000L;
    }

    static Map<String, Object> page(List<Object> all, int page, int size) {
        int from = Math.min(all.size(), (Math.max(page, 1) - 1) * Math.max(size, 1));
        int to = Math.min(all.size(), from + Math.max(size, 1));
        return m("total", all.size(), "content", new ArrayList<>(all.subList(from, to)));
    }

    static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> map = m("code", 1, "msg", msg);
        map.putAll(m(kv));
        return map;
    }

    static Map<String, Object> fail(String msg) {
        return m("code", 0, "msg", msg);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            map.put((String) kv[k], kv[k + 1]);
        }
        return map;
    }
}
