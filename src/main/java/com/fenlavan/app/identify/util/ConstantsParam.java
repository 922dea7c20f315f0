/*
 * Names the operation strings sent to the server, one constant per operation, plus one fixed
 * identifier. Most values equal their field name, so the constant and the value sent read alike.
 */
package com.fenlavan.app.identify.util;

public class ConstantsParam {
    /**
     * Opaque fixed identifier; pass it unchanged, since nothing here derives or checks it.
     */
    public static final String UNIT_DICT_ID = "bb96850fbac711e689fd0894ef02dbe0";

    public static final String newLogin = "newLogin";
    public static final String setFactoryNotice = "setFactoryNotice";//发布工厂公告
    public static final String getFactoryNotice = "getFactoryNotice";//获取工厂公告
    public static final String editFactory = "editFactory";//编辑工厂
    public static final String getEmployee = "getEmployee";//获取员工列表
    public static final String editEmployee = "editEmployee";//编辑员工
    public static final String delEmployee = "delEmployee";//删除员工
    public static final String addEmployee = "addEmployee";//添加用户至合作工厂
    public static final String editOrder = "editOrder";//编辑订单
    public static final String searchOrder = "searchOrder";//搜索订单
    public static final String userLogout = "userLogout";//退出登录
    public static final String insertPoint = "insertPoint";//派单
    public static final String delOrder = "delOrder";//删除订单
    public static final String getfactoryStatusByRole = "getfactoryStatusByRole";
    public static final String setcustShow = "setcustShow";//是否展示合作工厂
    public static final String addGroup = "addGroup";//添加注册分组
    public static final String editUserOther = "editUserOther";//添加修改用户信息
    public static final String joinFactory = "joinFactory";//通知合作工厂加入公司，通知合作员工加入部门
    public static final String quitEmployee = "quitEmployee";//通知合作工厂离开公司，通知合作员工离开部门
    public static final String addFactory = "addFactory";//提交工厂审核
    public static final String uploadLicense = "uploadLicense";//上传营业执照
    public static final String removePayBindOrder = "removePayBindOrder";//解除已支付的秘密订单绑定
    /**
     * These three values use lowercase words joined by underscores and differ from their field
     * names, so code must use the constant rather than spell out the field name.
     */
    public static final String bsxmGetLiveroom = "bsxm_get_liveroom";//获取直播间地址
    public static final String bsxmAddLiveroom = "bsxm_add_liveroom";//创建直播间地址
    public static final String bsxmCloseLiveroom = "bsxm_close_liveroom";//关闭直播间
    public static final String setOrderCalculator = "setOrderCalculator";//设置订单计算类型
    public static final String getOrderCalculator = "getOrderCalculator";//获取订单计算类型

    public static final String editUserName = "editUserName";//修改名称
    public static final String editOrderPipelineSuccess = "editOrderPipelineSuccess";//有单接入
    public static final String pipelineSuccess = "pipelineSuccess";//手动接入
    public static final String createOrder = "createOrder";//创建订单
    public static final String newOrderTop = "newOrderTop";//验证是否有新订单
    public static final String orderDiscard = "orderDiscard";
    public static final String confirmDeliveryV226 = "confirmDeliveryV226";//确认交单
    public static final String getOrderList = "getOrderList";//获取订单列表
    public static final String getOrderSum = "getOrderSum"; //获取内页首页订单统计
    public static final String getOrderPaymentCollectionByFinancial = "getOrderPaymentCollectionByFinancial";//获取收款统计api
}
