/*
 * Models a symbol of a build artifact with run and load addresses, a size, a scope and a type,
 * placed in a parent/child tree held by the superclass. getComputedSize fills a cache on its first
 * call: a leaf or a parent with its own size reports that size, and an unsized parent sums its
 * children's computed sizes. addSpecificUserInfo writes one tab-separated row of name, run
 * address, load address, size and type. Equality and hashing are by name and parent.
 */
package com.fenvavio.utils.buildartifacts;

public class BuildArtifactSymbol extends AbstractBuildArtifactSymbol {

    protected long loadAddress;
    protected long size;
	protected String scope;
	/**
	 * -1 marks the size as not yet computed; nothing in this class resets it after the first
	 * computation.
	 */
	protected long cachedComputedSize;

	public BuildArtifactSymbol(String name, long runAddress, long loadAddress, long size) {
		super(name);

		this.demangledName = null;
		this.runAddress = runAddress;
		this.loadAddress = loadAddress;
		this.size = size;
		this.cachedComputedSize = -1;
		this.type = ""; //$NON-NLS-1$
		this.scope = ""; //$NON-NLS-1$
	}
	public BuildArtifactSymbol(String name, long runAddress, long loadAddress, long size, String scope, String type) {
		this(name, runAddress, loadAddress, size);
		this.scope = scope;
		this.type = type;
	}
	
	
	public long getLoadAddress() {
		return loadAddress;
	}

	public void setLoadAddress(long newLoadAddress) {
		loadAddress = newLoadAddress;
	}
	
	@Override
	public long getSize() {
		return size;
	}

	public String getScope() {
		return this.scope;
	}
	
	/* Type is scope + type
	*/
	public String getTypeStr() {
		// For example, scope "global" and type "func" give "global func"; an empty scope gives
		// just the type.
		if (!this.scope.equals("")) { //$NON-NLS-1$
			return this.scope + " " + this.type; //$NON-NLS-1$
		} else {
			return this.type;
		}
	}
	
  public boolean hasScope(String checkScope) {
      return scope.equals(checkScope);
  }	
	
	@Override
	public AbstractBuildArtifactSymbol duplicate(boolean withChildren){
		AbstractBuildArtifactSymbol symbol = new BuildArtifactSymbol(this.name, this.runAddress, this.loadAddress, this.size, this.scope, this.type);
		if (withChildren) {
				for (AbstractBuildArtifactSymbol sym:this.children) {
						symbol.addChild(sym.duplicate(true));
				}

		}
		return symbol;
	}
	
	public long getComputedSize() {
			if (cachedComputedSize != -1) {
					return cachedComputedSize;
			}
			if (children.isEmpty()) {
					return cachedComputedSize = this.getSize();
			} else if(this.getSize() != 0) {
					// A parent with its own size keeps it; otherwise the sum of the member symbols is used.
					return cachedComputedSize = this.getSize();
			}
			cachedComputedSize = 0;
			for (AbstractBuildArtifactSymbol child: children) {
					// The cast expects every child to be a BuildArtifactSymbol; any other child
					// type throws ClassCastException. Example: an unsized parent whose children
					// compute to 8 and 4 caches 12.
					BuildArtifactSymbol sym = (BuildArtifactSymbol)child;
					cachedComputedSize += sym.getComputedSize();
			}
			return cachedComputedSize;
	}
	@Override
	protected void addSpecificUserHeader(StringBuilder sb) {

    }
	@Override
	protected void addSpecificUserInfo(StringBuilder sb) {
		sb.append(this.getName()+"\t"); //$NON-NLS-1$
		if (this.getRunAddress() != INVALID_ADDR_OR_SIZE){
				sb.append("0x" + Long.toHexString(this.getRunAddress())); //$NON-NLS-1$
		}
		else {
	        sb.append("n/a"); //$NON-NLS-1$
		}
		sb.append("\t"); //$NON-NLS-1$
		// Load address is printed only when it differs from the run address, e.g. run 0x2000 with
		// load 0x8000 prints 0x8000; equal addresses print n/a.
		if ((this.getRunAddress() != this.getLoadAddress()) && (this.getLoadAddress() != INVALID_ADDR_OR_SIZE)){
				sb.append("0x" + Long.toHexString(this.getLoadAddress())); //$NON-NLS-1$
		}
		else {
	        sb.append("n/a"); //$NON-NLS-1$
		}
		sb.append("\t"); //$NON-NLS-1$
		if (this.getSize() != INVALID_ADDR_OR_SIZE){
				sb.append((Long.toString(this.getSize())));
		}
		else {
	        sb.append("n/a"); //$NON-NLS-1$
		}
		sb.append("\t"); //$NON-NLS-1$
		if (!this.getTypeStr().isEmpty()) {
			sb.append(this.getTypeStr());
		} else {
			sb.append("n/a");
		}
	}
	@Override
	public boolean equals(Object obj) {
			if (obj == this) {
					return true;
			}
			if (obj instanceof BuildArtifactSymbol) {
				BuildArtifactSymbol sym = (BuildArtifactSymbol) obj;
					// Symbols without a parent are equal only when they are the same object.
					return (this.name.equals(sym.getName()) &&
									(this.parent != null) && (sym.getParent() != null) &&
									(this.parent.equals(sym.getParent())));
			} else {
					return false;
			}
	}
	@Override
	public int hashCode() {
			// Only what equals compares: name and parent
			return this.name.hashCode() + ((this.parent != null) ? (this.parent.getName().hashCode()) : 0);
	}	
}
