package $[if ${@hasPKG}]${@pkg}$[else]${@global.@defaultPKG}$[end if];

import java.util.*;
$[for ${v} in ${@variables}]$[if ${v.@isCustomType}]$[if ${v.@hasPKG}]import ${v.@pkg}.${v.@type};
$[else]import ${@global.@defaultPKG}.${v.@type};
$[end if]$[end if]$[end for]
/** ${@comment} (id ${@id}, generated ${@global.@timestamp}) */
public class ${@name}
{
$[for ${v} in ${@variables}]	/** ${v.@comment} */
	public $[if ${v.@isMap}]Map<${v.@keyTypeUpper}, $[if ${v.@isArray}]List<${v.@typeUpper}>$[else]${v.@typeUpper}$[end if]>$[else if ${v.@isArray}]List<${v.@typeUpper}>$[else]${v.@type}$[end if] ${v.@name};
$[end for]}
