package oracle.sysman.db.adm;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.sysman.db.adm.util.FeatureUsageUtils;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageHandler;

/**
 * The DBControllerResolver extends PageHandler. It resolves the URL string to a specific
 * constructed class name which is instantiated. The object is retrieved from a hashtable cache. If it
 * does not exist, it is created and stored.
 */
public class DBControllerResolver extends
		oracle.sysman.emSDK.svlt.PageHandler {

	/**
	 * Holds one controller per request path, shared by all later requests for that path. Keys are
	 * the raw path, so paths that map to the same class still get separate instances.
	 */
	private static Hashtable controllers = new Hashtable();

	/**
	 * Keys must equal the whole path passed to handleRequest. Paths not listed here log no feature
	 * usage.
	 */
	public static final Map URL_FEATURE_MAP = new HashMap(){
		{
			put("database/instance/hdm","Diagnostic");
			put("database/instance/waitDetails","Diagnostic");
			put("database/instance/sqlDetail","Diagnostic");
		}
	};

	/**
	 * Resolve the URL string core to a specific controller class
	 */
	protected String constructClassNameFromPath(String path) {
		// Delimiters are not returned as tokens and empty segments are dropped, so
		// "database//inst/x" resolves the same as "database/inst/x".
		StringTokenizer pathTokenizer = new StringTokenizer(path, "/", false);

		StringBuffer className = new StringBuffer("oracle.sysman.db.adm");
		int count = pathTokenizer.countTokens();

		// Example: "database/instance/hdm" becomes "oracle.sysman.db.adm.inst.HdmController". A
		// one-segment path yields only the package prefix.
		for (int i = 0; i < count; i++) {
			// The first segment is dropped whatever its value.
			if (i == 0) {
				// skip database
				pathTokenizer.nextToken();
			} else {
				// add a . to the end
				className.append(".");

				String token = pathTokenizer.nextToken();

				if (i == count - 1) {
					// controller part of the name is always the last part.
					// Name is the token with its first character converted
					// to upper case, followed by the string "Controller".
					String first = token.substring(0, 1);
					// Handles a one-character last segment, e.g. "x" becomes "XController".
					String rest = "";
					if (token.length() > 1)
						rest = token.substring(1);

					token = new StringBuffer().append(first.toUpperCase()).append(rest).append("Controller").toString();
				} else {
					// for all other segments, use the abbreviated package names
					if ("instance".equals(token))
						token = "inst";
					else if ("schema".equals(token))
						token = "schm";
					else if ("security".equals(token))
						token = "sec";
					else if ("showdep".equals(token))
						token = "dep";
					else if ("storage".equals(token))
						token = "stg";
					else if ("editor".equals(token))
						token = "edit";
				}

				// append the segment to the class name
				className.append(token);
			}
		}

		return className.toString();
	}

	private PageHandler getController(String path) throws ServletException {
		// first lookup in the cache
		PageHandler controller = (PageHandler) controllers.get(path);
		// A cache hit skips class loading and instantiation entirely.
		if (controller != null)
			return controller;

		// construct class name from the URL
		String className = constructClassNameFromPath(path);
		Class clazz = null;
		Object controllerObject = null;

		// instantiate it
		try {
			clazz = Class.forName(className);
			controllerObject = clazz.newInstance();
		} catch (ClassNotFoundException e) {
			throw new ServletException("Invalid URL: No controller exists for this path");
		} catch (IllegalAccessException e) {
			throw new ServletException("IllegalAccessException when instantiating controller class");
		} catch (InstantiationException e) {
			throw new ServletException("InstantiationException when instantiating controller class");
		}

		// it must be a PageHandler
		if (!(controllerObject instanceof PageHandler)) {
			// Any class that loads under the built name but is not a PageHandler is rejected
			// rather than cast.
			throw new ServletException("" + className + " is not an instance of PageHandler");
		}
		controller = (PageHandler) controllerObject;

		// store it in cache
		controllers.put(path, controller);

		return controller;
	}

	/**
	 * Logs feature usage for the path and forwards the request
	 * to the controller resolved from the path.
	 */
	public PageForward handleRequest(String path, Map pathInfo, Map queryInfo,
			ServletContext context, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Usage is logged before the controller is resolved, so it is recorded even when
		// resolution then fails.
		logFeatureUrl(request, path);

		PageHandler controller = getController(path);
		return controller.handleRequest(path, pathInfo, queryInfo, context, request, response);
	}

	private void logFeatureUrl(HttpServletRequest request, String path) {
		String featureName = (String) URL_FEATURE_MAP.get(path);
		if(featureName != null){
			FeatureUsageUtils.logFeatureUsage(request,featureName,true);
		}
	}
}
