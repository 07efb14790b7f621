body { font-family: sans-serif; margin: 0 16px; }
table { border-collapse: collapse; }
td, th { border: 1px solid #ccc; padding: 2px 6px; }
