package com.yy.web.request.handler;

import com.yy.log.Logger;
import com.yy.statuscode.StatuscodeMap;
import com.yy.statuscode.StatuscodeTypeMap;
import com.yy.util.ArrayUtil;
import com.yy.util.DateUtil;
import com.yy.util.HttpUtil;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.web.config.WebConfig;
import com.yy.web.request.abstracts.ApiRequestAbstract;
import com.yy.web.request.annotation.ApiAction;
import com.yy.web.request.annotation.ApiClass;
import com.yy.web.request.annotation.ApiClassAction;
import com.yy.web.request.annotation.ApiClassActions;
import com.yy.web.request.annotation.ApiParam;
import com.yy.web.request.annotation.ApiRESTful;
import com.yy.web.request.annotation.enums.ParamType;
import com.yy.web.request.permission.PermissionFactory;
import com.yy.web.request.permission.PermissionHandler;
import com.yy.web.response.RESTfulApiResponsor;
import com.yy.web.response.Responsor;
import com.yy.web.webapi.dbconfig.DBConfig;
import com.yy.web.webapi.visit.struct.VisitInfoStruct;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/** 
 * api请求处理
 */
public class ApiRequestHandler extends ApiRequestAbstract {

	private static final String INTERFACE_DO_METHOD = "response"; //接口统一入口方法名

	public ApiRequestHandler(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	@Override
	public boolean filter() { //过滤器
		return true;
	}

	@Override
	public StatuscodeMap doRequest() {
		if (getRequest().getMethod().toUpperCase().equals("OPTIONS")) {
			return requestContent = StatuscodeMap.instance(1);
		}

		StatuscodeMap sm = null;
		
		Class<?> clazz = getRESTfulClass(getRequestApiUri()); //restful优先
		if (isRESTfulClass(clazz)) {
			sm = doRESTful();
		}
		if (sm == null) {
			sm = doNormal();
		}
		
		if (sm != null) {
			return sm;
		}
		return return404();
	}
	
	private StatuscodeMap doNormal() {
		String apiUri = getRequestApiUri();
		String[] paths = apiUri.split("/");
		int pathsLength = paths.length;
		if (pathsLength <= 1) {
			return null;
		}
		String routerPath = paths[0];
		for (int i = 1; i < pathsLength - 1; i++) {
			routerPath += "/" + paths[i];
		}
		String apiAction = paths[pathsLength - 1];
		Class<?> actionClass = getRouterClass(routerPath);
		if (actionClass != null) {
			try {
				Responsor instancedClass = instanceClass(actionClass, routerPath);
				requestContent = requestRouter(instancedClass, apiAction);
				
				//将 responsor 中的参数同步回当前请求
				MapValue params = instancedClass.getParams();
				if (params != null) {
					for (String name : params.keySet()) {
						setParam(name, params.get(name));
					}
				}
				
				return requestContent;
			} catch (Exception e) {
				Logger.printStackTrace(e);
				return return500();
			}
		}
		return null;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private StatuscodeMap doRESTful() {
		String apiUri = getRequestApiUri();
		Class<?> actionClass = null;
		String path = null, id = null;
		String[] paths = getRESTfulPath(apiUri);
		if (paths[0] != null) {
			path = paths[0];
			id = paths[1];
			actionClass = getRouterClass(path);
		}
		if (!isRESTfulClass(actionClass)) {
			actionClass = null;
		}
		if (actionClass != null) {
			try {
				Responsor instancedClass = instanceClass(actionClass, path);
				requestContent = invokeByRESTful(instancedClass, id);
				return requestContent;
			} catch (Exception e) {
				Logger.printStackTrace(e);
				return return500();
			}
		}
		return null;
	}
	
	/**
	 * responsor restful 路径分割
	 */
	private String[] getRESTfulPath(String uri) {
		String[] paths = new String[2];
		if (getRouter(uri) != null) {
			paths[0] = uri;
			paths[1] = "";
		} else {
			int lastPath = uri.lastIndexOf("/");
			if (lastPath != -1) {
				String routerUri = uri.substring(0, lastPath), id = uri.substring(lastPath + 1);
				if (getRouter(routerUri) != null) {
					paths[0] = routerUri;
					paths[1] = id;
				}
			}
		}
		return paths;
	}
	
	/**
	 * responsor restful 路径取类
	 */
	private Class<?> getRESTfulClass(String uri) {
		String path = getRESTfulPath(uri)[0];
		if (path != null) {
			return getRouterClass(path);
		}
		return null;
	}
	
	private Class<?> getRouterClass(String uri) {
		Class<?> actionClass = getRouter(uri);
		if (!WebConfig.isRouteDisabled()) {
			actionClass = forClass(actionClass);
		}
		return actionClass;
	}
	
	private Responsor instanceClass(Class<?> clazz, String uri) {
		Responsor responsor = (Responsor)newClass(clazz);
		responsor.setBaseUri("/api/" + uri + "/");
		copyTo(responsor);
		return responsor;
	}
	
	/**
	 * 请求路由
	 */
	public StatuscodeMap requestRouter(Responsor responsor, String apiAction) {
		StatuscodeMap sm = invokeMethod(responsor, INTERFACE_DO_METHOD);
		if (sm == null) {
			sm = invokeMethod(responsor, apiAction);
		}
		return sm;
	}
	
	/**
	 * 执行对应的方法
	 */
	@SuppressWarnings("unchecked")
	private StatuscodeMap invokeMethod(Responsor responsor, String methodName) {
		try {
			Class<?> clazz = responsor.getClass();
			Method method = clazz.getMethod(methodName);
			if (method == null) {
				return null;
			}
			
			boolean isInterfaceMethod = methodName.equals(INTERFACE_DO_METHOD);
			ApiAction apiAction = getActionAnno(clazz, methodName);
			if (!isInterfaceMethod && (isInterfaceMethod || apiAction == null)) {
				return null;
			}
			
			boolean invoke = false; //是否可以执行action
			Class<?> returnType = method.getReturnType();
			if (returnType != void.class && (returnType == StatuscodeMap.class || returnType == StatuscodeTypeMap.class)) {
				if (apiAction != null) { //注解特性判断
					boolean disabled = apiAction.disabled(); //禁用
					if (disabled) {
						return returnApiDisabled();
					}
					boolean mustLogin = apiAction.login(), mustAdmin = apiAction.admin(), mustSysadmin = apiAction.sysadmin(); //权限要求
					int permission = apiAction.permission(); //权限代码要求
					String checkTokenFromServer = apiAction.checkTokenFromServer(); //需要向其验证 token 的服务 id
					
					responsor.setWhiteParams(apiAction.whiteParams()); //参数白名单
					responsor.setBlackParams(apiAction.blackParams()); //参数屏蔽
					
					String requestMethod =getRequest().getMethod().toUpperCase(); //方法验证
					com.yy.web.request.annotation.enums.Method[] methods = apiAction.methods();
					boolean methodable = false;
					if (methods != null && methods.length != 0) {
						for (com.yy.web.request.annotation.enums.Method m : methods) {
							if (m.name().equals(requestMethod)) {
								methodable = true;
								break;
							}
						}
					} else {
						methodable = true;
					}
					
					if (!methodable) {
						return returnRequestMethodError(requestMethod, methods);
					}
					
					if ((!mustLogin && !mustAdmin && !mustSysadmin) && permission <= 0) { //无任何权限要求
						invoke = true;
					} else {
						
						if (!StringUtil.isEmpty(checkTokenFromServer) && !WebConfig.getId().equals(checkTokenFromServer)) { //要求验证的服务不是本服时，向其验证 token
							String token2 = getStringParam("token2");
							if (StringUtil.isEmpty(token2)) {
								token2 = getAndUpdateToken(); //没有 token2 参数时用当前 token
							}
							checkTokenFromOtherServer(checkTokenFromServer, token2); //向其验证token并更新session
							copyTo(responsor); //验证后的用户交给 responsor
						}
						boolean isLogin = isLogin(), isAdmin = isAdmin(), isSysadmin = isSysadmin(); //用户当前状态
						
						if (!isLogin) {
							return returnNotLogin();
						}
					
						if (mustAdmin || mustSysadmin) {
							if ((mustAdmin && isAdmin) && !mustSysadmin || isSysadmin) {
								invoke = true;
							} else if (mustSysadmin && isSysadmin) {
								invoke = true;
							} else {
								return returnHaventPermission();
							}
						} else if (isAdmin || isSysadmin) {
							invoke = true;
						} else if (permission > 0) {
							PermissionHandler permissionHandler = PermissionFactory.get(getFactoryKey());
							if (permissionHandler != null) {
								boolean hasPermission = permissionHandler.userHas(getUserId(), permission);
								if (hasPermission) {
									invoke = true;
								} else {
									return returnHaventPermission();
								}
							} else {
								invoke = true;
							}
						} else {
							invoke = true;
						}
					}
				} else {
					invoke = true;
				}
			}

			if (invoke && apiAction != null) {
				String errorParam = checkParams(responsor, apiAction);
				if (errorParam != null) {
					invoke = false;
					return returnRequestParamError(errorParam);
				}
			}
			
			if (invoke) {
				responsor.setCurrentAction(methodName);
				StatuscodeMap result = parseResponseResult(method.invoke(responsor));
				if (result != null) {
					return result;
				}
				return returnResultIsNull();
			}
		} catch (NoSuchMethodException e) { //没找到该method
			return null;
		} catch (Exception e) {
			String action = responsor.getClass().getName() +"." + methodName;
			StatuscodeMap sm = new StatuscodeMap();
			sm.setCode(1005002);
			sm.setDescription("500 错误，服务端代码错误，description[" +e.getMessage() +"]，action[" + action +"]");
			Logger.printStackTrace("执行 " + action + " 时异常", e);
			return sm;
		}
		return null;
	}
	
	/**
	 * 取接口方法注解ApiAction
	 * 依次查找方法上的ApiAction、类上的ApiClassAction/ApiClassActions，找不到时查找父类
	 */
	private ApiAction getActionAnno(Class<?> clazz, String methodName) {
		if (!Responsor.class.isAssignableFrom(clazz)) {
			return null;
		}
		try {
			Method method = clazz.getDeclaredMethod(methodName);
			if (method != null) {
				ApiAction anno = method.getDeclaredAnnotation(ApiAction.class); //方法自身的注解优先
				if (anno != null) {
					return anno;
				}
			}
		} catch (NoSuchMethodException | SecurityException e) { }
		ApiClassAction anno = clazz.getDeclaredAnnotation(ApiClassAction.class);
		if (anno != null) {
			return anno.annotation();
		}
		ApiClassActions annos = clazz.getDeclaredAnnotation(ApiClassActions.class);
		if (annos != null) {
			for (ApiClassAction item : annos.value()) {
				if (item.action().equals(methodName)) {
					return item.annotation();
				}
			}
		}
		return getActionAnno(clazz.getSuperclass(), methodName); //在父类中继续查找
	}

	/**
	 * 检查参数值
	 */
	private String checkParams(Responsor responsor, ApiAction apiAction) {
		String errorParam = null;
		for (ApiParam param : apiAction.params()) {
			String name = param.name();
			ParamType type = param.type();
			boolean must = param.must();
			String defaultValue = param.defaultValue();

			Object value = null;
			boolean empty = false;
			if (type == ParamType.STRING) { // string
				if (StringUtil.isEmpty(responsor.getStringParam(name))) {
					empty = true;
					value = defaultValue;
				}
			} else if (type == ParamType.STRING_ARRAY) { // string array
				String[] values = responsor.getStringParams(name);
				if (values == null || values.length == 0) {
					empty = true;
					value = StringUtils.split(defaultValue, ",");
				}
			} else if (type == ParamType.INT) { // int
				if (responsor.getIntParam(name) == 0) { //为0时视为空
					empty = true;
					value = NumberUtil.parseInt(defaultValue);
				}
			} else if (type == ParamType.LONG) { // long
				if (responsor.getLongParam(name) == 0) { //为0时视为空
					empty = true;
					value = NumberUtil.parseLong(defaultValue);
				}
			} else if (type == ParamType.INT_ARRAY) { // int array
				int[] values = responsor.getIntParams(name);
				if (values == null || values.length == 0) {
					empty = true;
					value = ArrayUtil.splitToInt(defaultValue);
				}
			} else if (type == ParamType.DOUBLE) { // double
				if (responsor.getDoubleParam(name) == 0) { //为0时视为空
					empty = true;
					value = NumberUtil.parseDouble(defaultValue);
				}
			} else if (type == ParamType.BOOLEAN) { // boolean
				if (StringUtil.isEmpty(responsor.getStringParam(name))) { //用string判断是否为空
					empty = true;
					value = Boolean.valueOf(defaultValue);
				}
			} else if (type == ParamType.DATETIME) { // datetime
				if (responsor.getDatetimeParam(name) == null) {
					empty = true;
					value = DateUtil.parseDatetime(defaultValue);
				}
			} else if (type == ParamType.DATE) { //date
				if (responsor.getDateParam(name) == null) {
					empty = true;
					value = DateUtil.parseDate(defaultValue);
				}
			} else if (type == ParamType.TIME) { //time
				if (responsor.getTimeParam(name) == null) {
					empty = true;
					value = DateUtil.parseTime(defaultValue);
				}
			}
			if (empty) {
				if (must) {
					errorParam = name;
					break;
				} else {
					responsor.setDefaultParam(name, value);
				}
			}
		}
		return errorParam;
	}

	/**
	 * class RESTful 执行对应的方法
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private StatuscodeMap invokeByRESTful(Responsor responsor, String id) {
		Class<? extends Responsor> clazz = responsor.getClass();
		StatuscodeMap sm;
		boolean isIdEmpty = StringUtil.isEmpty(id);
		try {
			if (!isIdEmpty) {
				Method idMethod = clazz.getMethod(id);
				if (idMethod != null) { //id 对应同名方法时优先执行
					sm = invokeMethod(responsor, id);
					if (sm != null) {
						return sm;
					}
				}
			}
		} catch (NoSuchMethodException e) { }
		ApiClass anno = clazz.getAnnotation(ApiClass.class); //对于restful始终会有ApiClass
		ApiRESTful restful = anno.RESTful();
		String key = restful.key();
		String requestMethod = getRequest().getMethod();

		Responsor restfulResponsor;
		if (responsor instanceof RESTfulApiResponsor) {
			restfulResponsor = responsor;
		} else {
			Class dataStruct = restful.dataStruct();
			Class queryDataStruct = restful.queryDataStruct();
			restfulResponsor = newRESTfulResponsor(anno, dataStruct, queryDataStruct);
			if (!isIdEmpty && (sm = invokeMethod(restfulResponsor, id)) != null) { //id 对应 RESTful 同名方法时优先执行
				return sm;
			}
		}
		if (!isIdEmpty) {
			restfulResponsor.setParam(key, id);
		}
		if (com.yy.web.request.annotation.enums.Method.GET.value().equals(requestMethod)) {
			if (isIdEmpty) {
				return invokeMethod(restfulResponsor, "list");
			} else {
				return invokeMethod(restfulResponsor, "item");
			}
		} else if (com.yy.web.request.annotation.enums.Method.POST.value().equals(requestMethod)) {
			return invokeMethod(restfulResponsor, "create");
		} else if (com.yy.web.request.annotation.enums.Method.PUT.value().equals(requestMethod)) {
			return invokeMethod(restfulResponsor, "modify");
		} else if (com.yy.web.request.annotation.enums.Method.DELETE.value().equals(requestMethod)) {
			return invokeMethod(restfulResponsor, "delete");
		}
		
		return null;
	}

	/**
	 * new一个RESTful
	 */
	@SuppressWarnings("unchecked")
	private <T, V> RESTfulApiResponsor<T, V> newRESTfulResponsor(ApiClass anno, T dataStruct, V queryDataStruct) {
		if (queryDataStruct == Object.class) {
			queryDataStruct = (V)dataStruct;
		}
		RESTfulApiResponsor<T, V> responsor = new RESTfulApiResponsor<T, V>(getRequest(), getResponse(), dataStruct, queryDataStruct);
		copyTo(responsor);
		responsor.setApiClassAnno(anno);
		return responsor;
	}

	public StatuscodeMap return404() {
		return requestContent = StatuscodeMap.instance(1005001, "404 错误，没有可用接口");
	}

	public StatuscodeMap return500() {
		return requestContent = StatuscodeMap.instance(1005002, "500 错误，服务端代码错误");
	}

	public StatuscodeMap returnNotLogin() {
		return requestContent = StatuscodeMap.instance(2002001, "未登录的");
	}

	public StatuscodeMap returnApiDisabled() {
		return requestContent = StatuscodeMap.instance(2003004, "接口已禁用");
	}

	public StatuscodeMap returnHaventPermission() {
		return requestContent = StatuscodeMap.instance(2002002, "没有足够的权限");
	}
	
	public StatuscodeMap returnRequestMethodError(String current, com.yy.web.request.annotation.enums.Method[] expected) {
		String expectedStr = StringUtils.join(expected, ", ");
		return requestContent = StatuscodeMap.instance(2003002, "请求的 method 不正确， 当前是 " + current + " ，期望是 " +expectedStr);
	}

	public StatuscodeMap returnRequestParamError(String name) {
		return requestContent = StatuscodeMap.instance(2003003, "请求的 params 不正确，参数 " +name +" 不正确");
	}
	
	public StatuscodeMap returnResultIsNull() {
		return requestContent = StatuscodeMap.instance(2, "结果为null");
	}

	/**
	 * 解析方法的返回结果
	 */
	private StatuscodeMap parseResponseResult (Object result) {
		if (result instanceof StatuscodeMap) {
			return (StatuscodeMap)result;
		} else if (result instanceof StatuscodeTypeMap) {
			return ((StatuscodeTypeMap<?>)result).toStatuscodeMap();
		}
		return null;
	}
	
	/**
	 * 是否为restful类
	 */
	@SuppressWarnings("unchecked")
	private boolean isRESTfulClass(Class<?> clazz) {
		boolean isRestful = false;
		if (clazz != null) {
			ApiClass anno = clazz.getAnnotation(ApiClass.class);
			if (anno != null) {
				if (anno.restful()) {
					isRestful = true;
				} else {
					try {
						Class<? extends RESTfulApiResponsor> restful = clazz.asSubclass(RESTfulApiResponsor.class);
						if (restful != null) {
							isRestful = true;
						}
					} catch (ClassCastException e) { }
				}
			}
		}
		return isRestful;
	}

	/**
	 * 向另一服验证token2
	 */
	private void checkTokenFromOtherServer(String server, String token2) {
		String serverDomain = DBConfig.getValue("serverDomain." + server); //查询跨服domain
		if (!serverDomain.isEmpty()) {
			try {
				boolean success = false;
				String response = HttpUtil.get(serverDomain + "api/base/visit/info?token=" + URLEncoder.encode(String.valueOf(token2), "UTF-8")).getStringData();
				if (!StringUtil.isEmpty(response)) {
					VisitInfoStruct visitInfo = StatuscodeTypeMap.parse(response, VisitInfoStruct.class).getResult();
					if (visitInfo != null) {
						setFactoryKey(visitInfo.getFactoryKey()); //更新session
						setLanguage(visitInfo.getLanguage());
						setUserId(visitInfo.getUserId());
						setUsername(visitInfo.getUsername());
						setNickname(visitInfo.getNickname());
						
						String token = visitInfo.getToken(); //验证后返回的token
						getCacheParams().put("token", token); //add to cache

						saveTokenSession(token); //更新session
						saveTokenCookie(token); //更新cookie
						success = true;
					}
				}
				if (success) {
					Logger.log("向 " + server + " 验证 token 成功");
				} else {
					Logger.log("向 " + server + " 验证 token 失败");
				}
			} catch (IOException e) {
				Logger.printStackTrace(e);
			}
		} else {
			Logger.log("查不到 " + server + " 的 domain");
		}
	}
}
