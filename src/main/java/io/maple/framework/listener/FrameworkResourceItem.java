/*
 * Holds the description of one resource file to place: its source file, target directory, target
 * file name and whether an existing file is replaced. Values come from the constructor or the
 * create factory and can be changed later through setters.
 */
package io.maple.framework.listener;

/**
 * 框架资源项 - 用于描述 Maple 框架中所需的各类资源文件的存放路径
 */
public class FrameworkResourceItem {

	/** 资源源文件 */
	private String resourceSourceFile;

	/** 目标路径 */
	private String resourceTargetPath;

	/** 目标文件名称 */
	private String resourceTargetFileName;

	/** 是否替换已经存在的文件 */
	private boolean replaceExists;

	public void setResourceSourceFile(String resourceSourceFile) { this.resourceSourceFile = resourceSourceFile; }

	public void setResourceTargetPath(String resourceTargetPath) { this.resourceTargetPath = resourceTargetPath; }

	public void setResourceTargetFileName(String resourceTargetFileName) { this.resourceTargetFileName = resourceTargetFileName; }

	public void setReplaceExists(boolean replaceExists) { this.replaceExists = replaceExists; }

	/**
	 * Arguments follow the field order; all four values are set here, so no field keeps a default.
	 */
	public FrameworkResourceItem(String resourceSourceFile, String resourceTargetPath, String resourceTargetFileName, boolean replaceExists) {

		this.resourceSourceFile = resourceSourceFile;
		this.resourceTargetPath = resourceTargetPath;
		this.resourceTargetFileName = resourceTargetFileName;
		this.replaceExists = replaceExists;
	}

	/**
	 * Static shorthand for the constructor with the same four arguments in the same order.
	 */
	public static FrameworkResourceItem create(String resourceSourceFile, String resourceTargetPath, String resourceTargetFileName, boolean replaceExists) {
		return new FrameworkResourceItem(resourceSourceFile, resourceTargetPath, resourceTargetFileName, replaceExists);
	}

	// getter and setters -----------------------------

	public String getResourceSourceFile() {
		return resourceSourceFile;
	}

	public String getResourceTargetPath() {
		return resourceTargetPath;
	}

	public String getResourceTargetFileName() {
		return resourceTargetFileName;
	}

	/**
	 * True marks an existing target file for replacement; this class only stores the flag and
	 * copies no files.
	 */
	public boolean isReplaceExists() {
		return replaceExists;
	}
}
