package com.yy.web.request.handler;

import com.yy.log.Logger;
import com.yy.statuscode.StatuscodeMap;
import com.yy.util.MapValue;
import com.yy.util.StringUtil;
import com.yy.web.config.WebHosts;
import com.yy.web.filereader.UploadFileReader;
import com.yy.web.request.abstracts.UploadRequestAbstract;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UploadRequestHandler extends UploadRequestAbstract {

	public UploadRequestHandler(HttpServletRequest req, HttpServletResponse rsp) {
		super(req, rsp);
	}

	@Override
	public boolean filter() {
		return true;
	}

	@Override
	public StatuscodeMap doRequest() {
		if (!getUri().isEmpty()) {
			return doGetAssets();
		}
		return doUpload();
	}

	// 返回资源
	protected StatuscodeMap doGetAssets() {
		StatuscodeMap sm = new StatuscodeMap();
		String uri = getUri();
		String root = UploadFileReader.getRoot();
		File file = new File(root + uri);
		byte[] data = isWithinRoot(root, file) ? new UploadFileReader(this.getFactoryKey()).read(file) : null;
		if (data != null) {
			sm.setCode(1);
			sm.setResult(data);
		} else {
			sm.setDescription("获取资源失败");
			// 直接404
			HttpServletResponse response = this.getResponse();
			response.setStatus(404);
		}
		this.outContent = sm;
		return sm;
	}

	// 上传处理
	protected StatuscodeMap doUpload() {
		// 允许跨域请求上传文件
		if (this.getRequest().getMethod().equalsIgnoreCase("OPTIONS")) {
			return this.outContent = StatuscodeMap.instance(1);
		}
		Logger.log("开始上传");
		// 上传前错误检查
		String error;
		if (!StringUtil.isEmpty((error = beforeErrorCheck()))) {
			return logError(error);
		}
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setHeaderEncoding("UTF-8");
		Iterator<FileItem> fileItems = null;
		try {
			fileItems = upload.parseRequest(getRequest()).iterator();
		} catch (FileUploadException e) {
			Logger.printStackTrace(e);
		}
		if (fileItems != null && fileItems.hasNext()) {
			// 跳过文件之前的普通表单域
			FileItem fileItem = fileItems.next();
			while (fileItem.isFormField() && fileItems.hasNext()) {
				fileItem = fileItems.next();
			}
			return uploadHandler(fileItem);
		} else {
			return logError("没有可用的上传资源");
		}
	}

	// 上传响应检测处理
	protected String beforeErrorCheck() {
		HttpServletRequest request = this.getRequest();
		String contentType = request.getHeader("content-type");
		String error = null;
		if (contentType != null && contentType.equals("application/x-www-form-urlencoded")) {
			error = "不支持 content-type[" + contentType + "]";
		}
		if (!ServletFileUpload.isMultipartContent(request)) {
			error = "无效的上传请求，请选择文件";
		}
		return error;
	}

	// 上传响应处理
	protected StatuscodeMap uploadHandler(FileItem fileItem) {
		StatuscodeMap sm = new StatuscodeMap();
		// 确定是有效上传表单域内容才可以使用
		if (fileItem.isFormField()) {
			return logError("不是有效的上传表单域内容");
		}
		// 获取上传的文件信息
		String uploadFilename = fileItem.getName(); // 上传文件名
		long fileSize = fileItem.getSize(); // 数据流大小
		Logger.log("上传文件[" + uploadFilename + "][" + fileSize + " byte]");

		// 判断文件大小是否超标
		if (fileSize > MAX_SIZE * 1024 * 1024) {
			return logError("上传文件大小超过限制，最大" + MAX_SIZE + "MB");
		}
		String fileExt = uploadFilename.substring(uploadFilename.lastIndexOf(".") + 1).toLowerCase(); // 获取扩展名
		Logger.log("上传文件类型：" + fileExt);
		if (!Arrays.asList(EXTS).contains(fileExt)) {
			return logError("该类型文件不允许上传");
		}
		String[] savePathArr = getSavePath(this.getFactoryKey()); // 获取当前模块存放路径
		String uriPath = savePathArr[0]; // 相对路径
		String diskPath = savePathArr[1]; // 绝对路径
		File pathFile = new File(diskPath);
		if (!pathFile.exists()) {
			pathFile.mkdirs(); // 目录不存在则递归创建
		}
		String saveFilename = StringUtil.gsid() + "." + fileExt; // 这里重命名文件并避免文件重名
		String saveFilePath = diskPath + saveFilename;
		try {
			fileItem.write(new File(saveFilePath));
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return logError("文件保存失败");
		}
		Logger.log("[" + uploadFilename + "]已保存至" + saveFilePath);

		// 封装返回结果
		String src = (new WebHosts(getRequest()).getRequestDomain()) + uriPath + saveFilename;
		MapValue result = new MapValue();
		result.put("src", src);
		result.put("filename", saveFilename);
		result.put("ext", fileExt);
		result.put("size", fileSize);
		result.put("originalFilename", uploadFilename);
		// 内置参数映射
		result.put("backData", getStringParam("backData"));
		sm.setCode(1);
		sm.setResult(result);
		Logger.log("上传结束");
		this.outContent = sm;
		return sm;
	}

	protected StatuscodeMap logError(String error) {
		return logError(0, error);
	}

	static boolean isWithinRoot(String root, File file) {
		try {
			String base = new File(StringUtil.isEmpty(root) ? "." : root).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	protected StatuscodeMap logError(int code, String error) {
		StatuscodeMap sm = new StatuscodeMap();
		sm.setCode(code);
		sm.setDescription(error);
		this.outContent = sm;
		return sm;
	}

}
